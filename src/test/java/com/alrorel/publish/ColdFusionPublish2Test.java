/*
 * Tests a publish component that rewrites published pages. Each test writes pages into a temporary
 * folder and runs the component through the enable, pre-publish and post-publish calls that the
 * host makes. It then checks the rewritten file text and which pages were reported to the publish
 * view. The helpers share the folder, and `told` collects the reported paths.
 */
package com.alrorel.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netobjects.nfc.api.DAssetManager;
import com.netobjects.nfc.api.DPublishView;
import com.netobjects.nfc.api.PublishComponent;
import com.netobjects.nfc.api.PublishGen;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ColdFusionPublish2Test
{
	// On another filesystem than the working folder, where TempFile.html is written
	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("/dev/shm"));

	/**
	 * Paths that the component reports through the publish view, in call order. JUnit builds a new
	 * test instance for each test method, so this starts empty in each test.
	 */
	private final Vector told = new Vector();

	private String page(String table)
	{
		// Every page holds an empty form, so every page also exercises the FORM to CFFORM rewrite.
		return "<BODY>\r\n  <FORM ACTION=\"add.cfm\">\r\n  </FORM>\r\n" + table + "</BODY>\r\n";
	}

	/**
	 * A header row, then a row whose !!! cells the marked query section fills in; the expected
	 * output shows the colour losing its # sign.
	 */
	private static final String TABLE = "<TABLE>\r\n  <TR><TD><P>Name</TD><TD><P>Email</TD></TR>\r\n"
		+ "  <TR><TD><P><FONT COLOR=\"#FF0000\">!!!</FONT></TD><TD><P>!!!</TD></TR>\r\n</TABLE>\r\n";

	private File write(String name, String text) throws Exception
	{
		File file = folder.newFile(name);
		// Writing and reading both use UTF-8, so the comparisons match byte for byte, including
		// the \r\n endings.
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	// Does the host's part, as host.Publish does
	private void publish(String... paths)
	{
		PublishComponent component = new ColdFusionPublish2();
		PublishGen gen = new PublishGen();
		component.onEnable(new DPublishView()
		{
			public void publishComponentStartPostPublishPage(String pPage)
			{
				told.addElement(pPage);
			}
		}, new DAssetManager());
		// The same PublishGen goes to both hooks, after onEnable has handed over the view that
		// records pages.
		component.onPrePublish(gen);
		component.onPostPublish(new Vector(Arrays.asList(paths)), gen);
	}

	@Test
	public void publishRewritesCfmPagesIntoColdFusion() throws Exception
	{
		File cfm = write("people.cfm", page("<!CT1><CFOUTPUT QUERY=\"people\"><!CT2>#name#<!>#email#<!><!CT3>"
			+ "<A HREF=\"person.cfm?id=#id#\"><!CT4>\r\n" + TABLE));
		File html = write("index.html", page(TABLE));
		byte[] htmlBefore = Files.readAllBytes(html.toPath());

		publish(cfm.getPath(), html.getPath());

		assertEquals("<BODY>\r\n  <CFFORM ACTION=\"add.cfm\">\r\n  </CFFORM>\r\n\r\n"
			+ "<TABLE>\r\n  <TR><TD><P>Name</TD><TD><P>Email</TD></TR>\r<CFOUTPUT QUERY=\"people\">"
			+ "  <TR><TD><P><A HREF=\"person.cfm?id=#id#\"><FONT COLOR=\"FF0000\">#name#</FONT></A></TD>"
			+ "<TD><P>#email#</TD></TR>\r</CFOUTPUT>\n</TABLE>\r\n</BODY>\r\n", read(cfm));
		// A page that is not a .cfm page stays byte-identical and is never reported.
		assertArrayEquals(htmlBefore, Files.readAllBytes(html.toPath()));
		assertEquals(Arrays.asList(cfm.getPath()), told);
		assertFalse(new File("TempFile.html").exists());
	}

	@Test
	public void replaceChangesTheFirstAndReplaceAllEveryOccurrence()
	{
		assertEquals("b-a-a", ColdFusionPublish2.replace("a-a-a", "a", "b"));
		assertEquals("b-b-b", new ColdFusionPublish2().replaceAll("a-a-a", "a", "b"));
	}

	@Test
	public void unmarkedPagesShortLinksMissingFilesAndBrokenMarkup() throws Exception
	{
		File formOnly = write("form.cfm", page(TABLE));
		// The path to a file that does not exist must not stop the publish; both paths are still
		// reported.
		publish(formOnly.getPath(), new File(folder.getRoot(), "missing.cfm").getPath());
		assertEquals(page(TABLE).replace("FORM", "CFFORM"), read(formOnly));
		assertEquals(2, told.size());

		// A section between CT3 and CT4 that holds no A tag adds no link, but the field still gets
		// the red font.
		String out = new ColdFusionPublish2().formatTheTable("<!CT1>Q<!CT2>#f#<!><!CT3> ab <!CT4>" + TABLE);
		assertFalse(out.contains("<A"));
		assertTrue(out.contains("<FONT COLOR=\"FF0000\">#f#</FONT></TD>"));

		String headerOnly = "<!CT1>Q<!CT2>#f#<!><!CT3><!CT4>\r\n<TABLE>\r\n  <TR><TD><P>Name</TD></TR>\r\n</TABLE>\r\n<P>End</P>\r\n";
		// A table with only a header row has no data row to fill, so the text comes back
		// unchanged.
		assertEquals(headerOnly, new ColdFusionPublish2().formatTheTable(headerOnly));
		assertEquals("<TD>a</TD><TD><P>b</TD>", new ColdFusionPublish2().addLink("<TD>a</TD><TD><P>b</TD>", "<A>"));
	}
}
