/*
 * Holds named configuration variables in a table keyed by name, each entry a GXNode of one or more
 * GVar values read back through a shared GVarFilter (date, form, user filters) and an optional
 * currency. Raw server configuration rows are kept in a separate cache keyed "P:", "D:" or "T:"
 * plus name and language. The reload methods fill that cache from GHost and then rebuild the
 * variables. loadServer copies the cached P and D rows of each profile, loadProfs orders them by
 * the CRF profile and parses their "name=value" lines, and loadVars groups the lines by name into
 * nodes. The REGINI table is then loaded under the "SYS@" prefix.
 */
package exc.gx;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.fe.FeList;

import java.util.Enumeration;
import java.util.Hashtable;

public class GXVarMon extends Hashtable
{ private GVarFilter filter=null;
  private String cur=null;
  /**
   * Server rows keyed like "P:<profile>^<LANG>" or "T:<table>^<LANG>^<instance>"; a row is dropped
   * when its column 1 holds -1.
   */
  private Hashtable cache=null;
  /**
   * Column 0 holds the names of the "P" profiles loaded last; reload compares against it and
   * getTable falls back to it.
   */
  private GRow instances_=null;

  static public final boolean trace=false,tracevar=false;

  public GXVarMon(int elements)
  { super(elements);
    // A 32-slot name array handed to the filter; its use is inside GVarFilter.
    String names[]=new String[32];
    filter=new GVarFilter(G.today(),G.today(),null,names);
    cache=new Hashtable<>();
    instances_=new GRow();
  }

  public void setCurrency(String cu) { cur=cu;  }
  public void setDate(double d)     { filter.setDate(d); }
  public void setForm(String f)     { filter.setForm(f); }
  public void setUserFilter(int index,String value) { filter.setUserFilter(index,value); }
  /**
   * An empty or null array leaves any existing entry under name untouched; otherwise it is
   * replaced with a multi-valued node.
   */
  public void setArray(String name,String value[])
  { if(value==null || value.length==0) return;
    int count;
    GVar vars[]=new GVar[count=value.length];
    for(int i=0;i<count;i++)
      vars[i]=new GVar(name,value[i]);
    put(name,new GXNode(false,vars));
  }
  public void setVar(String name,Object value) { put(name,new GXNode(true,new GVar(name,value))); }

  /**
   * Every getter resolves the node by name and maps any failure, including a missing name (null
   * cast then dereferenced), to a neutral default: null, "", an empty array, 0 or false.
   */
  public Object getVar(String name) { try { return ((GXNode)get(name)).getVar(filter); }
    catch(Exception e) { return null; } }
  public String getText(String name)    { return getText(name,filter); }
  public String getText(String name,GVarFilter f) { try{ return ((GXNode)get(name)).getText(f); }
    catch(Exception e) { return ""; } }
  public String[] getArray(String name)    { return getArray(name,filter); }
  public String[] getArray(String name,GVarFilter f) { try { return ((GXNode)get(name)).getArray(f,name); }
    catch(Exception e) { return new String[0]; } }
  public GVar[] getVars(String name)    { return getVars(name,filter); }
  public GVar[] getVars(String name,GVarFilter f) { try { return ((GXNode)get(name)).getVars(f,name); }
    catch(Exception e) { return new GVar[0]; } }
  public double getNumber(String name)  { return getNumber(name,filter);  }
  public double getNumber(String name,GVarFilter f)
  { try { if(f==null) f=filter;
      return ((GXNode)get(name)).getNumber(f); }
    catch(Exception e) { return 0; }   }
  public GVarFilter getFilterInstance() { return filter.copy(); }
  public GVarFilter getFilter()  { return filter;  }

  public double getCurrency(String name)
  { return getCurrency(name,filter); }
  public double getCurrency(String name,GVarFilter f)
  { try { return ((GXNode)get(name)).getCurrency(f,cur); }
    catch(Exception e) { return 0; } }

  public boolean exists(String name)
  { try { return ((GXNode)get(name)).exists(filter); } catch(Exception e) { return false; } }

  /**
   * Keys are collected first and removed afterwards so the enumeration is not altered while it
   * runs; "SYS@" variables from REGINI survive.
   */
  public void clearVars()
  { String names[]=new String[size()];
    int i=0;
    for(Enumeration e=keys(); e.hasMoreElements(); )
    { String s=(String)e.nextElement();
      if (!s.startsWith("SYS@")) names[i++]=s;
    }
    for(int j=0;j<i;j++) remove(names[j]);
  }
  /**
   * Asks the host for the user's configuration, sending getProfileCtl built from the cache; a
   * non-zero return code becomes an exception carrying the host's text.
   */
  public void reloadUser(GRow profs,String userid) throws Exception
  { GHost host=G.getHost(); String lang=GUtil.lang.getID();
    int rc=host.getConfig(userid,lang,getProfileCtl(),null);
    if (rc != 0) throw new Exception(host.getText());
    reloadVars(profs,(GRow)host.getResult(),(GRow)host.getResult("profiles"),lang);
 }
  private void reloadVars(GRow profs,GRow cfg,GRow cfgp,String lang) throws Exception
  { addCache(cfg,null);
    clearVars();
    loadServerEx(profs,cfgp,null,lang);
  }
  /**
   * Returns false without rebuilding when the requested instances match the loaded ones (only the
   * lists are reloaded), and true after a full rebuild. An empty or null instance row switches to
   * a per-user reload.
   */
  public boolean reload(GRow profs,GRow inst,String userid) throws Exception
  { if(inst==null) inst=new GRow();
    String instn[]=inst.getArray(0);
    if(instn.length==0){ reloadUser(profs,userid); return true; }
    String lang=GUtil.lang.getID();
    String instv[]=instances_.getArray(0);
    boolean same=FeList.compareInstance(instn,instv);
    if(same){ G.loadLists(profs); return false; }
    // Only instances with no cached "P:<inst>^<lang>" row, in the given or upper case, are
    // requested from the host, so a second reload of cached instances costs no host call.
    int i; StringBuffer sb=new StringBuffer(); GVector vs=new GVector();
    for(i=0; i<instn.length; i++)
    { sb.setLength(0); sb.append("P:"); sb.append(instn[i]); sb.append('^'); sb.append(lang);
      String key=new String(sb);
      if(cache.get(key)==null && cache.get(key.toUpperCase())==null)
        vs.addElement(instn[i]);
    }
    if(vs.size()>0)
    { GHost host=G.getHost();
      int rc=host.getConfig(null,lang,null,vs.toStringArray());
      if (rc != 0) throw new Exception(host.getText());
      addCache((GRow)host.getResult(),null);
    }
    clearVars();
    loadServerEx(profs,inst,null,lang);
    return true;
  }
  /**
   * After sorting, each pass handles one run of equal names. Entries join the node up to stop,
   * which ends the run at the first change of profile unless the run's first var has a filter.
   * Later entries of the same name from other profiles are skipped, because start jumps to stop2.
   */
  private void loadVars(GVector vec)
  { GUtil.sortList(vec,true,0); int i,stop,stop2,startp;
    for(int cnt=vec.size(),start=0; start<cnt; start++)
    { GVar v=(GVar)vec.elementAt(start);
      // The run's first var decides whether the node is single, judged by its key field.
      boolean single=v.key==null;
      startp=stop=stop2=start;
      String nm=v.name;
      boolean filt=v.getFilter()!=null;
      String profp=v.profile;
      boolean go=true;
      for(i=start+1;i<cnt;i++)
      { v=(GVar)vec.elementAt(i); String nmi=v.name;
        boolean samenm= nm.equals(nmi);
        if(go){ if(!samenm || (!profp.equals(v.profile)&&!filt))
           { stop=i-1; go=false; }
        }
        if(!samenm) break;
        stop2=i;
      }
      if(go) stop=i-1;
      GVar va[]=new GVar[stop-startp+1];
      for(i=startp,startp=0; i<=stop;i++)
      { v=(GVar)vec.elementAt(i); v.profile="";
        va[startp++]=v;
      }
      start=stop2;
      put(nm,new GXNode(single,va));
    }
  }
  public void load(GRow profs) throws Exception { }
  /**
   * Rows are read from last to first. Column 0 is the type-prefixed name, column 2 the language,
   * and for "T:" rows column 3 the instance; both are upper-cased into the key. When cfgp is
   * given, P and D rows whose names are absent from its column 0 are skipped.
   */
  public void addCache(GRow cfg,GRow cfgp)
  { if(cfg==null) return;
    GRow gr; String s;
    String names[]=cfgp==null?null:cfgp.getArray(0);
    StringBuffer sb=new StringBuffer(100);
    for(int j=cfg.count()-1; j>=0; j--)
    { gr=cfg.getRow(j); sb.setLength(0);
      s=gr.getText(0);
      if(names!=null)
      { char ctest=s.charAt(0);
        if((ctest=='D'||ctest=='P'))
        { if(GUtil.find(names,s.substring(2))==-1)
            continue;
        }
      }
      sb.append(s); sb.append('^'); s=gr.getText(2); sb.append(s.toUpperCase());
      if(gr.getText(0).startsWith("T:")){ sb.append('^'); sb.append(gr.getText(3).toUpperCase()); }
      String key=new String(sb);
      if (gr.getNumber(1)!=-1) cache.put(key,gr);
      else cache.remove(key);
    }
  }
  public String[] getTable(String table)
  { return getTable(table,null,null); }
  public String[] getTable(String table,String[] inst)
  { return getTable(table,null,inst); }
  public String[] getTable(String table,String lang)
  { return getTable(table,lang,null); }
  /**
   * The table name is upper-cased, but the language is not. Each instance is tried in order, first
   * exactly and then fully upper-cased, which matches keys stored by addCache. The first hit wins.
   */
  public String[] getTable(String table,String lang,String[] instances)
  { StringBuffer sb=new StringBuffer();
    table=table.toUpperCase();
    String[] sa=null, key0; GRow gr; String s; String key;
    if(lang==null) lang=GUtil.lang.getID();
    sb.append("T:"); sb.append(table); sb.append('^'); sb.append(lang);
    key=new String(sb);
    key0=instances;
    if(key0==null || key0.length==0) key0=instances_.getArray(0);
    for(int i=0; i<key0.length; i++)
    { s=new StringBuffer().append(key).append("^").append(key0[i]).toString();
      gr=(GRow)cache.get(s);
      if(gr==null) gr=(GRow)cache.get(s.toUpperCase());
      if(gr!=null){ sa=gr.getArray(4); break; }
    }
    // On a cache miss while online, the host is asked for the table; the reply is cached and
    // column 4 of its first row is used. A failing rc leaves the result empty.
    if(sa==null && GUtil.getOnline())
    { GHost host=G.getHost();
      GRow work=new GRow(1);
      GRow gra=new GRow(2);
      gra.setText(0,table);
      gra.setText(1,lang);
      gra.setArray(2,key0);
      work.addRow(gra);
      int rc=host.getConfigTables(work);
      if (rc==0)
      { gr=(GRow)host.getResult();
        addCache(gr,null);
        sa=gr.getRow(0).getArray(4);
      }
    }
    if(sa==null) sa=new String[0];
    // A table whose only line starts with "#" counts as empty.
    if(sa!=null && sa.length==1 && sa[0].startsWith("#"))
      sa=new String[0];
    return sa;
  }
  private GVar getGVar(String table)
  { try { return ((GXNode)get(table)).getGVar(filter); }
    catch(Exception e) { return null; }
  }
  private void loadServerEx(GRow profs,GRow cfgp,String config,String lang) throws Exception
  { loadServer(cfgp,config,lang);             // cfgp = profiles
    G.loadLists(profs);
    loadRegIni(lang);
    G.exr.setPCur();
  }
  /**
   * Each profile yields a "P" row and a "D" row built from cached column 4, except "CRF" profiles,
   * which yield only "P". A missing cache entry aborts the whole load. The last CRF name seen is
   * the one used for ordering.
   */
  public void loadServer(GRow cfgp,String config,String lang) throws Exception
  { String profa[]=cfgp.getArray(0); GRow profs,gr,gra;
    char prefix[]={'P','D'};
    StringBuffer sb=new StringBuffer(); String crfname="";
    profs=new GRow(profa.length);
    for(int i=0,j; i<profa.length; i++)
    { String name=profa[i]; sb.setLength(0); sb.append(name);
      sb.append('^'); sb.append(lang);
      String key=new String(sb);
      for(j=0; j<2; j++)
      { if (name.startsWith("CRF"))
        { if(prefix[j]=='D') continue;
          else crfname=name;
        }
        sb.setLength(0); sb.append(prefix[j]); sb.append(':'); sb.append(key);
        String fkey=new String(sb);
        gr=(GRow)cache.get(fkey);                       // GET CACHE
        if(gr==null) gr=(GRow)cache.get(fkey.toUpperCase());
        if(gr==null) throw new Exception("Config profile not found ="+key);
        gra=new GRow(name,2);
        gra.setArray(0,gr.getArray(4));
        gra.setText(1,j==0?"P":"D");
        profs.add(gra);
      }
    }
    loadProfs(profs,crfname,lang);
    // When config names a file, non-deleted cached rows of this exact language are saved with the
    // profile list and the language.
    if(config!=null)                           // CACHE
    { gr=new GRow();
      for(Enumeration e=cache.elements();e.hasMoreElements();)
      { gra=(GRow)e.nextElement();
        if(gra.getNumber(1)==-1) continue;
        if(!gra.getText(2).equals(lang)) continue;
        gr.addRow(gra);
      }
      GRow grOut=new GRow(3);
      grOut.setRow(0,gr);
      grOut.setRow(1,cfgp);
      grOut.setText(2,lang);
      grOut.saveFile(config,false);
    }
  }
  public GRow getProfileCtl()
  { GRow ctl=new GRow(); GRow row;
    for(Enumeration e=cache.elements(); e.hasMoreElements();)
    { row=new GRow(5); row.load((GRow)e.nextElement(),0,3);
      ctl.addRow(row);
    }
    return ctl;
  }
  public GRow getInstances() { return (GRow)instances_.copy(); }
  /**
   * Runs in this order: record the "P" profile names as instances, take out the CRF profile, and
   * build a key from the first three characters of the other profile names joined by '~'. The CRF
   * "ORDER" line then gives each profile its ordinal; without it, the row index is used. Finally
   * every "name=value" line becomes a var.
   */
  private void loadProfs(GRow profs,String crfname,String lang) throws Exception
  { int cnt=profs.count(),i,j,index,ordinal;  GRow profile;
    GVector profInst=new GVector(cnt);
    for(i=0;i<cnt;i++)
    { profile=profs.getRow(i);
      if(!profile.getText(1).equals("P")) continue;
      profInst.addElement(profile.getName());
    }                               // get instances
    String ps[]=profInst.toStringArray();
    instances_.setArray(0,ps);
    Hashtable crf=new Hashtable<>();
    index=profs.findByName(crfname);
    // A missing CRF profile is fatal, so every profile list must include one.
    if (index==-1) throw new Exception("CRF Profile not found.");
    String key=""; GXCrfItem crfi=null;
    ps=profs.getRow(index).getArray(0);
    profs.delete(index); cnt=profs.count();
    for(i=0;i<cnt;i++)                    // profile prefixes, '~' separated
    { profile=profs.getRow(i);
      key+=profile.getName().substring(0,3);
      if (i+1<cnt) key+='~';
    }
    for(i=0;i<ps.length;i++)
    { String line=ps[i];
      if(line.startsWith("#")) continue;
      if((index=line.indexOf('='))==-1) continue;
      String name=line.substring(0,index);
      String value=line.substring(index+1);
      if (name.equals("ORDER"))
        crf.put(name,crfi=new GXCrfItem(key,GUtil.getTokens(value,'~')));
    }
    profInst.removeAllElements();
    // The CRF table is stored in a static field of GVar, so it is shared by all instances of this
    // class.
    GVar.crf_=crf;
    for(i=0;i<cnt;i++)
    { profile=profs.getRow(i);
      String name=profile.getName();
      if(profile.count()==0) continue;
      ordinal= crfi!=null?crfi.getOrder(name.substring(0,3)):i;
      ps=profile.getArray(0);
      for(j=0;j<ps.length;j++)
      { if((index=check(ps[j]))==-1) continue;
        addVar(profInst,null,name,ps[j],ordinal,index);
      }
    }
    loadVars(profInst);
  }

  public void loadRegIni(String lang) throws Exception
  { String tableinst[]={ "SYS001" };
    loadRegIni(lang, tableinst);
  }

  public void loadRegIni(String lang,String instance[]) throws Exception
  { String sa[]=getTable("REGINI",lang,instance);
    // An empty REGINI table throws with a message from G.gss instead of leaving the system
    // variables unset.
    if (sa.length==0) throw new Exception(G.gss("CLT","REGINI"));
    loadIniEx(sa,"SYS@");
  }

  public void loadIniEx(String sa[],String pre)
  { GVector vec=new GVector(sa.length);
    for(int j=0;j<sa.length;j++)
    { int k=check(sa[j]);
      if(k!=-1){
        addVar(vec,pre,"",sa[j],-1,k);
      }
    }
    loadVars(vec);
  }

  /**
   * Returns the position of '=', or -1 for empty lines, "#" comment lines or lines without '='; a
   * line starting with '=' returns 0 and yields an empty name.
   */
  private int check(String s)
  {  if(s.length()==0) return -1;
     if (s.charAt(0)=='#') return -1;
     return s.indexOf('=');
  }
  /**
   * Any text before a '~' in the name is split off as fname. A value of exactly "." means an empty
   * string.
   */
  private void addVar(GVector vt,String prefix,String key,String s,int ordinal,int ix)
  { String fname=null;
    String name=s.substring(0,ix);
    int index=name.indexOf('~');
    if (index!=-1){ fname=name.substring(0,index); name=name.substring(index+1); }
    s=s.substring(ix+1);
    if((s.length()==1)&&(s.charAt(0)=='.')) s="";
    // A "D:" name with no further colon and exactly one dot is split on '^' into indexed vars. For
    // example, "D:A.B=x^^y" gives "D:A.B:0"=x and "D:A.B:2"=y, and the empty middle part is
    // skipped. The backward scan stops at the second colon it finds, so colons==1 means no colon
    // beyond the one in "D:".
    if (name.startsWith("D:"))
    { char ca[]=name.toCharArray(); int colons=0,dots=0;
      for(int i=ca.length-1; i>=0 && colons<2; i--)
      { if(ca[i]==':') colons++;
        else if(ca[i]=='.') dots++;
      }
      if(colons==1 && dots==1)          // one var per non-empty '^' part
      { String elt[]=GUtil.getTokens(s,'^');
        for(int j=0;j<elt.length;j++)
          if(elt[j].length()>0)
            vt.addElement(new GVar(prefix,key,fname,name+':'+j,elt[j],ordinal));
        return;
      }
    }
    vt.addElement(new GVar(prefix,key,fname,name,s,ordinal));
  }
  /**
   * Flattens every node's vars into one vector, in the table's enumeration order.
   */
  public GVector getContents()
  { GVar gvar[]=null;
    GVector vec=new GVector();
    GXNode gn;
    int count=0;
    for(Enumeration e = elements(); e.hasMoreElements();)
    { gn=(GXNode)e.nextElement();
      gvar=gn.getVars();
      for(int j=0; j<gvar.length; j++)
        vec.addElement(gvar[j]);
      count++;
    }
    return vec;
  }
  /**
   * Appends to an existing node by copying its vars into an array one longer, or creates a single
   * node when the key is new. In both cases it returns the new var so the caller can adjust it.
   */
  public GVar addVar(String key,String val,String filter)
  { GVar gv=new GVar("","",filter,key,val,-1); GXNode gn;
    if((gn=(GXNode)get(key))!=null)
    { GVar gva[], gv2[]=gn.getVars();
      gva=new GVar[gv2.length+1];
      System.arraycopy(gv2, 0, gva, 0, gv2.length);
      gva[gv2.length]=gv;
      gn.setVars(gva);
    } else put(key,new GXNode(true,gv));
    return gv;
  }
}
