package exc.client;

import exc.com.GRow;

import java.net.URL;
import java.util.zip.CRC32;

/**
 * APPLET2 Client side functions enabling file transfers to/from ee/javaserver
 *
 */
public class WCFileTransfer
{
    //
    // ------ T O K E N  N A M E S ------
    //
    public static final String FILETRANSFER_REQUEST = "filetransfer";
    public static final String FUNCTION_PARAM = "ftfunction";
    public static final String PRODUCT_PARAM = "product";
    public static final String FOLDER_PARAM  = "folder";
    public static final String FILENAME_PARAM = "filename";
    public static final String SEARCH_CONTEXT_PARAM = "searchcontext";
    public static final String CONTENT_PARAM = "filecontents";
    public static final String BLOCKNUMBER_PARAM = "blocknumber";
    public static final String UNIQUEFLAG_PARAM = "uniqueflag";
    public static final String REMOTEID_PARAM = "remoteid";
    public static final String OVERWRITE_FLAG_PARAM = "overwriteflag";
    public static final String HISTORY_PARAM = "history";
    public static final String CRC_PARAM = "crcparam";
    
    /**
     * Names of response elements read through getResult(String); an rc of "0000" is the only value
     * this class treats as success.
     */
    public static final String FTRESP_CODE = "rc";
    public static final String FTRESP_MESSAGE = "message";
    public static final String FTRESP_RESULT = "result";
    
    //
    // ------ F T  F U N C T I O N S ------
    //
    public static final String FTFUNC_GETFILELIST = "ftgetfilelist";
    /**
     * Values for FUNCTION_PARAM; each request sends exactly one of them.
     */
    public static final String FTFUNC_GETFILE = "ftgetfile";
    public static final String FTFUNC_PUTFILE = "ftputfile";
    public static final String FTFUNC_GETBLOCKCOUNT = "ftgetblockcount";
    public static final String FTFUNC_GETFILEBLOCK = "ftgetfileblock";
    public static final String FTFUNC_PUTFILEBLOCK = "ftputfileblock";
    public static final String FTFUNC_DELFILE = "ftdelfile";
    public static final String FTFUNC_COMMITUPLOAD = "ftcommitupload";
    public static final String FTFUNC_CANCELUPLOAD = "ftcancelupload";
    public static final String FTFUNC_PREPAREUPLOAD = "ftprepareupload";
    public static final String FTFUNC_GETHISTORY    = "ftgethistory";
    
    private int DEFAULT_COPIES_TO_KEEP = 1;
    /**
     * Null until setCRC is called; while null, commitUpload sends "0" as the checksum.
     */
    private CRC32 crc_ = null;    
    /**
     * Every request goes through this object, and getResult reads its latest response, so read
     * results before the next request on the same session.
     */
    protected WCRemoteProcletCall host_ = null;
    protected GRow context_ = null;
    /**
     * Overwritten by every request with the value from invoke; deleteFile can return a different
     * value than this holds.
     */
    protected int resultCode_ = 0;
    /**
     * Nothing in this class assigns these; setRespStatus, called after each request, is where a
     * subclass can fill them.
     */
    protected int respCode_ = 0;
    protected String respMessage_ = "";

    //
    // ------ C O N S T R U C T O R S ------
    //

    /**
     * Create a fileTransfer object to send/receive files to the specified host.
     * 
     * @param codeBase Base URL; used to determine the host name at runtime if no override host is specified.
     * @param serverProgram The name of the Servlet or CGI to access/invoke
     */
    public WCFileTransfer(URL codeBase, String serverProgram)
    {
        host_ = new WCRemoteProcletCall(codeBase, serverProgram);
    }

    /**
     * Creates a proclet call object pointing to the upload program on the specified host.
     * 
     * @param server The name of the web server providing the exchange program
     * @param port HTTP port on which the exchange program should be found
     */
    public WCFileTransfer(String server, int port)
    {
        host_ = new WCRemoteProcletCall(server, port);
    }
    
    /**
     * Shares the given session, so requests made here replace the result that other users of it
     * read through getResult.
     */
    public WCFileTransfer(WCRemoteProcletCall session)
    {
        host_ = session;
    }
    
    /**
     * Sets the context used to search/save files on the servlet
     */
    public void setContext(GRow context)
    {
        context_ = context;
    }
    
    /**
     * Returns the remote context setting for searching/saving files.
     */
    public GRow getContext()
    {
        return context_;
    }
    
    /**
     * Sets the file context for uploading files on the servlet.
     */
    public void setContextRow(int index, GRow context)
    {
        // context_ must be set first. An index above count() is clamped to count(); with 2 rows,
        // index 5 writes row 2. Negative indices pass through unchanged.
        int newIndex = index;
        if (newIndex > context_.count())
            newIndex = context_.count();
            
        context_.setRow(newIndex, context);
    }
    
    /**
     * Returns the remote context setting for finding/saving files.
     */
    public GRow getContextRow(int index)
    {
        // context_ must be set first; an index above count() yields an empty GRow instead of
        // reaching getRow.
        if (index > context_.count())
            return new GRow();
        
        return context_.getRow(index);
    }
    
    //-------  F I L E   T R A N S F E R    F U N C T I O N S ------
    
    /**
     * Obtain a list of files available in the current upload folder
     */
    public int getFileList()
    {
        // Like every overload without a context argument, this sends context_, which is null until
        // setContext is called.
        return getFileList(context_);
    }
    
    /**
     * Obtain a list of files available in the specified upload folder
     */
    public int getFileList(GRow context)
    {
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_GETFILELIST);
        request.add(SEARCH_CONTEXT_PARAM, context);

        resultCode_ = host_.invoke(request);
        setRespStatus();
        return resultCode_;
    }
    
    /**
     * Get number of blocks in the specified destination file
     */
    public int getBlockCount(String remoteFilename)
    {
        return getBlockCount(remoteFilename, context_);
    }
    
    /**
     * Get number of blocks in the specified destination file
     */
    public int getBlockCount(String remoteFilename, GRow context)
    {
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_GETBLOCKCOUNT);
        request.add(REMOTEID_PARAM, remoteFilename);
        request.add(SEARCH_CONTEXT_PARAM, context);
        
        resultCode_ = host_.invoke(request);
        setRespStatus();
        return resultCode_;
    }
    
    public int getFileBlock(String remoteFilename, int blockNumber)
    {
        return getFileBlock(remoteFilename, blockNumber, context_);
    }
    
    public int getFileBlock(String remoteFilename, int blockNumber, GRow context)
    {
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_GETFILEBLOCK);
        request.add(REMOTEID_PARAM, remoteFilename);
        // Block numbers travel as decimal text, e.g. 7 as "7".
        request.add(BLOCKNUMBER_PARAM, new Integer(blockNumber).toString());
        request.add(SEARCH_CONTEXT_PARAM, context);
        
        resultCode_ = host_.invoke(request);
        setRespStatus();
        return resultCode_;
    }
    
    /**
     * Get the specified file from the current upload folder.
     */
    public int getFile(String remoteFilename)
    {
        return getFile(remoteFilename, context_);
    }

    /**
     * Get the specified file from the specified upload folder.
     */
    public int getFile(String remoteFilename, GRow context)
    {
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_GETFILE);
        request.add(FILENAME_PARAM, remoteFilename);
        request.add(SEARCH_CONTEXT_PARAM, context);
        
        resultCode_ = host_.invoke(request);
        setRespStatus();
        return resultCode_;
    }

    /**
     * Sends one block of the specified file into the current upload folder.
     */
    public int putFileBlock(String localFilename, String remoteId, int blockNumber, byte[] buffer)
    {
        return putFileBlock(localFilename, remoteId, blockNumber, buffer, context_);
    }
    
    /**
     * Sends one block of the specified file into the given upload folder.
     */
    public int putFileBlock(String localFilename, String remoteId, int blockNumber, byte[] buffer, GRow context)
    {
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_PUTFILEBLOCK);
        request.add(FILENAME_PARAM, localFilename);
        request.add(BLOCKNUMBER_PARAM, new Integer(blockNumber).toString());
        request.add(SEARCH_CONTEXT_PARAM, context);
        request.add(REMOTEID_PARAM, remoteId);
        // The raw block bytes are sent as element 0 of a fresh GRow under CONTENT_PARAM.
        GRow data = new GRow();
        data.setBytes(0, buffer);
        request.add(CONTENT_PARAM, data);
        
        resultCode_ = host_.invoke(request);
        setRespStatus();
        return resultCode_;
    }

    /**
     * Commits the upload of the specified file into the current upload folder.
     */
    public int commitUpload(String localFilename, String remoteId)
    {
        return commitUpload(localFilename, remoteId, context_);
    }
    
    /**
     * Commits the upload of the specified file into the given upload folder.
     */
    public int commitUpload(String localFilename, String remoteId, GRow context)
    {
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_COMMITUPLOAD);
        // The context must hold the product as text element 0 and the folder as element 1;
        // cancelUpload and prepareNewFile read the same layout.
        request.add(PRODUCT_PARAM, context.getText(0));
        request.add(FOLDER_PARAM, context.getText(1));
        request.add(FILENAME_PARAM, localFilename);
        request.add(REMOTEID_PARAM, remoteId);
        // The checksum covers only the bytes the caller fed into the CRC32 given to setCRC, read
        // at commit time.
        request.add(CRC_PARAM, getCRCAsString());
        
        resultCode_ = host_.invoke(request);
        setRespStatus();
        return resultCode_;
    }
    
    /**
     * Cancels the upload of the specified file into the current upload folder.
     */
    public int cancelUpload(String localFilename, String remoteId)
    {
        return cancelUpload(localFilename, remoteId, context_);
    }
    
    /**
     * Cancels the upload of the specified file into the given upload folder.
     */
    public int cancelUpload(String localFilename, String remoteId, GRow context)
    {
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_CANCELUPLOAD);
        request.add(PRODUCT_PARAM, context.getText(0));
        request.add(FOLDER_PARAM, context.getText(1));
        request.add(FILENAME_PARAM, localFilename);
        request.add(REMOTEID_PARAM, remoteId);
        
        resultCode_ = host_.invoke(request);
        setRespStatus();
        return resultCode_;
    }

    /**
     * Prepare a file so we can upload a file to the server
     * 
     * @param contextLevels
     * @param baseFilename
     * @param overwrite
     * @return the new file ID
     */
    public String prepareNewFile(String[] contextLevels, String baseFilename, boolean overwrite)
    {
        GRow context = new GRow();
        // Level order becomes element order: the first level is sent as the product and the second
        // as the folder, so at least two are expected.
        for (int i = 0; i < contextLevels.length; i++)
            context.addText(contextLevels[i]);
            
        return prepareNewFile(context, baseFilename, overwrite);
    }
    
    /**
     * Prepare a file so that we can upload it to the server
     * 
     * @param context
     * @param baseFilename
     * @param overwrite
     * 
     * @return the new file ID
     */
    public String prepareNewFile(GRow context, String baseFilename, boolean overwrite)
    {
        String responseCode = "";
        String responseMsg = "";
        String remoteFileId = null;
        
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_PREPAREUPLOAD);
        request.add(PRODUCT_PARAM, context.getText(0));
        request.add(FOLDER_PARAM, context.getText(1));
        request.add(FILENAME_PARAM, baseFilename);
        request.add(SEARCH_CONTEXT_PARAM, context);
        // The overwrite choice is sent as "Y" or "N".
        if (overwrite)
            request.add(OVERWRITE_FLAG_PARAM,"Y");
        else
            request.add(OVERWRITE_FLAG_PARAM,"N");
            
        resultCode_ = host_.invoke(request);
        setRespStatus();
        
        // Null is returned both when the request itself fails and when rc is not "0000"; the ID
        // comes from the response's default result.
        if (resultCode_ == 0)
        {
            responseCode = (String)getResult(FTRESP_CODE);
            responseMsg = (String)getResult(FTRESP_MESSAGE);
            if (responseCode.equals("0000"))
                remoteFileId = (String)getResult();
        }
        
        return remoteFileId;
    }
    
    /**
     * Deletes the specified file from the current upload folder.
     */
    public int deleteFile(String remoteFilename)
    {
        return deleteFile(remoteFilename, context_);
    }
    
    /**
     * Deletes the specified file from the current upload folder.
     */
    public int deleteFile(String remoteFilename, GRow context)
    {
        String ftrespCode = "";
        int result = 0;
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_DELFILE);
        request.add(FILENAME_PARAM, remoteFilename);
        
        resultCode_ = host_.invoke(request);
        // If invoke succeeds but rc is not "0000", this returns -1 while getResultCode still
        // reports 0; otherwise the invoke code is returned.
        if (resultCode_ == 0)
        {
            ftrespCode = (String)getResult(FTRESP_CODE);
            if (!ftrespCode.equals("0000"))
                result = -1;
        }
        else 
            result = resultCode_;
            
        setRespStatus();
        return result;
    }

    /**
     * Requests file transfer history information.
     * 
     * Send a WCLOC row with the following elements 
     * 1 - offset into the history list for the first entry in the list
     * 2 - number of entries to return
     * 3 - name of product directory to look for files
     * 4 - name of specific job directory to look for files
     * 5 - specific file name to look for; if left blank look for all files 
     * 
     * @return  the result code of the request
     */        
    public int getHistory(GRow historyParms)
    {
        WCProcletRequest request = new WCProcletRequest(FILETRANSFER_REQUEST);
        
        request.add(FUNCTION_PARAM, FTFUNC_GETHISTORY);
        request.add(HISTORY_PARAM, historyParms);
        
        resultCode_ = host_.invoke(request);
        setRespStatus();
        return resultCode_;
    }

    /**
     * Returns the result code of the file transfer
     * 
     * @return integer
     */
    public int getResultCode()
    {
        return resultCode_;
    }
    
    /**
     * Sets the result code of the transaction.
     * 
     * @param rc
     */
    protected void setResultCode(int rc)
    {
        resultCode_ = rc;
    }
    
    /**
     * Returns the result found for a file transfer operation.
     * 
     * @return the result
     */
    public Object getResult()
    {
        return host_.getResult();
    }

    /**
     * Returns the result found for a file transfer operation.
     * 
     * @return the result requested
     */
    public Object getResult(String id)
    {
        // Reads a named element of the latest response, e.g. FTRESP_CODE.
        return host_.getResult(id);
    }

    /**
     * Returns the response code found in the ProcletResponse object.
     * 
     * @return int
     */
    public int getResponseCode()
    {
        return respCode_;
    }

    /**
     * Returns the response message found in the ProcletResponse object.
     * 
     * @return String
     */
    public String getResponseMessage()
    {
        return respMessage_;
    }
    
    /**
     * Sets the CRC object used with sending a file.
     * 
     * @param crc
     */
    public void setCRC(CRC32 crc)
    {
        crc_ = crc;
    }
    
    /**
     * Returns the CRC object used for the current file transfer.
     */
    public CRC32 getCRC()
    {
        return crc_;
    }
    
    
    protected String getCRCAsString()
    {
        if (crc_ != null)
        {
            // CRC32 keeps an unsigned 32-bit value in a long, so the text is never negative:
            // 0xFFFFFFFF becomes "4294967295".
            long crcValue = crc_.getValue();
            return new Long(crcValue).toString();
        }
        
        return "0";
    }
    
    /**
     * Sets the status and message based on the response received.
     */
    protected void setRespStatus()
    {
    }
}
