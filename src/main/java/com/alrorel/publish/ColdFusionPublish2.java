/*
 * Rewrites published ColdFusion pages after a site is published. onEnable stores the publish view,
 * which onPostPublish needs, so onEnable must run first. For each published filename containing
 * "cfm", onPostPublish reports the page to the view and calls replaceText. replaceText reads the
 * file, turns indented FORM tags into CFFORM, and passes the text to formatTheTable.
 * formatTheTable uses getFields, parseOutputRow and addLink to turn a marker-delimited table into
 * a CFOUTPUT block, and on any error the text is left unchanged.
 */
package com.alrorel.publish;

import com.netobjects.nfc.api.CStringArray;
import com.netobjects.nfc.api.DAssetManager;
import com.netobjects.nfc.api.DMessageBox;
import com.netobjects.nfc.api.DPublishView;
import com.netobjects.nfc.api.IDInspector;
import com.netobjects.nfc.api.PublishComponent;
import com.netobjects.nfc.api.PublishGen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

public class ColdFusionPublish2 extends PublishComponent
{
	/**
	 * Set only by onEnable and dereferenced by onPostPublish.
	 */
	DPublishView pv;

//	No property selects at this point for the project level.
	public String PropertyListener(String pGroupName, String pPropName, int pEventType, int pDefaultIndex, IDInspector pInspector)
	{
		return "";		
	}




	public ColdFusionPublish2()
	{
		// Default constructor
	}

	
	public String addLink(String row,String link)
	{
		StringBuffer newString = new StringBuffer();
		// For "<TD><P>Name</TD>" and link "<A HREF=x>", the result is "<TD><P><A
		// HREF=x>Name</A></TD>". A missing "</TD>" makes substring throw, so the row comes back
		// unchanged.
		int xpos = row.indexOf("<P>")+3;
		int ypos = row.indexOf("</TD>");
		try
		{
			newString.append(row.substring(0, xpos));
			newString.append(link);
			newString.append(row.substring(xpos, ypos));
			newString.append("</A>");
			newString.append(row.substring(ypos, row.length()));
		}
		catch (Exception e)
		{
			return row;
		}
		return newString.toString();
	}
	
	public String formatTheTable(String page)
	{
		// Replace text with the correct CF terms
		int xpos = page.indexOf("<!CT1>");
		if (xpos < 0)
		{
			return page;
		}
		StringBuffer newPage = new StringBuffer();
		try
		{
			newPage.append(page.substring(0, xpos));
			int ypos = page.indexOf("<!CT2>");
			// Each marker is six characters long, so +6 skips it. The text between CT1 and CT2 is
			// the CFOUTPUT opening, CT2 to CT3 holds the field list, and CT3 to CT4 holds the
			// link.
			String cfOutput = page.substring(xpos+6, ypos);
			xpos = page.indexOf("<!CT3>");
			String theFields = page.substring(ypos+6, xpos);
			Vector fieldVector = getFields(theFields);
			ypos = xpos;
			xpos = page.indexOf("<!CT4>");
			String link = page.substring(ypos+6, xpos);
			link = link.trim();
			ypos = page.indexOf("</TR>",xpos);
			// Copies everything after CT4 up to one character past the first "</TR>", which keeps
			// the header row, and then opens the output block.
			newPage.append(page.substring(xpos+6, ypos+6));
			newPage.append(cfOutput);
			xpos = page.indexOf("</TR>", ypos+6);
			// The next row becomes the template that is repeated per record.
			String outputRow = page.substring(ypos+7, xpos+6);
			// Removes the '#' after COLOR=", because inside CFOUTPUT a '#' marks the start of an
			// expression.
			outputRow = replaceAll(outputRow, "COLOR=\"#", "COLOR=\"");
			outputRow = parseOutputRow(outputRow, fieldVector);
			// A link of two characters or fewer after trimming counts as absent.
			if (link.length() > 2)
			{
				outputRow = addLink(outputRow, link);
			}
			newPage.append(outputRow);
			newPage.append("</CFOUTPUT>");
			newPage.append(page.substring(xpos + 6, page.length()));
		}
		catch (Exception e)
		{
			// Any missing marker gives -1 from indexOf, substring then throws, and the whole page
			// is returned as it was.
			return page;
		}
		return newPage.toString();
	}
	
	public Vector getFields(String fields)
	{
		Vector fieldVector = new Vector();
		int xpos = 0;
		int i = fields.indexOf("<!>");
		try
		{
			// Text after the last separator is dropped. For example, "a<!>b<!>c" yields [a, b],
			// because "c" is shorter than 2. A separator at position 0 ends the loop.
			while (i > 0)
			{
				fieldVector.addElement(fields.substring(xpos, i));
				fields = fields.substring(i+3, fields.length()).trim();
				if (fields.length() < 2)	// just to make sure we are OK
				{
					return fieldVector;
				}
				i = fields.indexOf("<!>");
			}
		}
		catch (Exception e)
		{
		}
		return fieldVector;
	}

	public void onEnable(DPublishView pPublishView, DAssetManager pAssetManager)
	{
		pv = pPublishView;
	}

	public void onInspect(CStringArray pPropertyGroupNames, CStringArray pPropertyNames)
	{
		// do nothing at this point
	}

	public void onPostPublish(Vector pPublishedHTMLFilenames,
			PublishGen pPublishGen)
	{
		// Go through each published .cfm page and convert its forms and
		// table markup into ColdFusion tags
		DMessageBox dmb = new DMessageBox();
		String str = "";
		for (int i = 0; i < pPublishedHTMLFilenames.size() ; i++)
		{
			str = (String) pPublishedHTMLFilenames.elementAt(i);
			// Matches "cfm" anywhere in the name, ignoring case.
			if (str.toLowerCase().indexOf("cfm") != -1)
			{
				pv.publishComponentStartPostPublishPage(str);
				replaceText(str);
			}
		}
		System.gc();
	}

	public void onPrePublish(PublishGen pPublishGen)
	{
	}

	public String parseOutputRow(String row, Vector fields)
	{
		int xPos = 0;
		int i = row.indexOf("!!!");
		int cnt = 0;
		try
		{
			// Fills each "!!!" with the next field in order. For "<TD>!!!</TD><TD>!!!</TD>" with
			// [name, age] the result is "<TD>name</TD><TD>age</TD>". If there are more
			// placeholders than fields, elementAt throws and the row keeps only the substitutions
			// made so far.
			while (i > 0)
			{
				String firstPart = row.substring(xPos, i);
				row = firstPart+fields.elementAt(cnt)+row.substring(i + 3, row.length());
				cnt++;
				i = row.indexOf("!!!", i);
			}
		}
		catch (Exception e)
		{
		}
		return row;
	}


	public static String replace(String origString, String findString,
			String replaceString)
	{
		StringBuffer newString = new StringBuffer();
		int pos;

		// Replaces only the first occurrence.
		if((pos = origString.indexOf(findString)) != -1)
		{
			newString.append(origString.substring(0, pos));
			newString.append(replaceString);
			pos += findString.length();
			newString.append(origString.substring(pos, origString.length()));
		}
		else
		{
			newString.append(origString);
		}
		return newString.toString();
	}

	// Replaces every occurrence of findString with replaceString
	public String replaceAll(String origString, String findString, String replaceString)
	{
		StringBuffer newString = new StringBuffer();
		int pos;

		if ((pos = origString.indexOf(findString)) != -1)
		{
			// Each pass replaces the leftmost occurrence, then scans again from the start.
			while ((pos = origString.indexOf(findString)) != -1)
			{
				newString = new StringBuffer();
				newString.append(origString.substring(0, pos));
				newString.append(replaceString);
				pos += findString.length();
				newString.append(origString.substring(pos, origString.length()));
				origString = newString.toString();
				newString = null;
			}
			return origString;
		}
		else
		{
			newString.append(origString);
		}
		return newString.toString();
	}

	public void replaceText(String htmlFile)
	{
		try
		{
			FileReader fReader = new FileReader(htmlFile);
			String strFile = "";

			int numRead = -1;

			// Reads 256 characters at a time until read returns -1.
			do
			{
				char[] tmpBuf = new char[256];
				numRead = fReader.read(tmpBuf, 0, 256);

				if (numRead != -1)
				{
					strFile = strFile + new String(tmpBuf, 0, numRead);
				}
			}
			while (numRead != -1);
			fReader.close();

			// create new file
			FileWriter fWriter = new FileWriter("TempFile.html");
			// Only tags preceded by exactly two spaces are converted.
			String out = replaceAll(strFile, "  <FORM", "  <CFFORM");
			out = replaceAll(out, "  </FORM", "  </CFFORM");
			out = formatTheTable(out);
			fWriter.write(out, 0, out.length());
			fWriter.close();

			File hTMLFile = new File(htmlFile);
			File hTemp = new File("TempFile.html");

			// Overwrites the original page with the rewritten text. The I/O exceptions below are
			// caught with no action.
			Files.move(hTemp.toPath(), hTMLFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (FileNotFoundException e)
		{}
		catch (IOException e)
		{}
	}
}
