package exc.com;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A GRow saved to an encrypted local file, as the client saves user.pro, reads back the same.
 */
public class EncryptedFileTest
{
	@Test
	public void savedProfileReadsBackAndIsNotPlain() throws Exception
	{
		GRow prof = new GRow();
		prof.setText(3, "JDOE");
		prof.setText(6, "Doe");
		prof.setNumber(12, 16);
		GRow parts = new GRow();
		parts.setText(0, "X");
		prof.setRow(20, parts);
		// The file is deleted first so that a file left from an earlier run cannot make the save
		// or the read pass.
		File f = new File("enc-test.pro");
		f.delete();
		assertTrue(prof.saveFile(f.getPath(), true));

		// ISO-8859-1 maps each byte to one char, so the checks below see the raw bytes unchanged.
		String raw = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
		assertTrue(raw.startsWith("kw8cj39"));
		// The id must appear neither as two-byte characters nor as single bytes, so it is not
		// stored as plain text.
		assertFalse(raw.contains("J\0D\0O\0E") || raw.contains("JDOE"));

		GRow back = GRow.loadFile(f.getPath());
		assertEquals("JDOE", back.getText(3));
		assertEquals("Doe", back.getText(6));
		assertEquals(16, back.getNumber(12), 0);
		assertEquals("X", back.getRow(20).getText(0));
	}

	/** A text whose encrypted file ends one byte short of a full read buffer reads back whole. */
	@Test
	public void aTextOf501CharactersReadsBack() throws Exception
	{
		GRow row = new GRow();
		// new char[501] holds 501 '\0' chars, and replace turns them into 501 'a's.
		row.setText(0, new String(new char[501]).replace('\0', 'a'));
		File f = new File("enc-test.pro");
		f.delete();
		assertTrue(row.saveFile(f.getPath(), true));
		GRow back = GRow.loadFile(f.getPath());
		assertNotNull(back);
		assertEquals(row.getText(0), back.getText(0));
	}
}
