/*
 * Saves the text of a table or text component to a file the user picks. actionPerformed runs save
 * on a new thread inside a privileged block while a wait cursor is shown. save builds a chooser
 * from getFileFilters, proposes a name, and loops on the save dialog until a file is written or
 * the user cancels. writeToFile writes UTF-8 text in one piece from getText, or page by page from
 * getNextPageText when isPagingBased returns true; subclasses override these hooks.
 */
package telnerex.cte.component.table;

import telnerex.cte.CteStringBank;
import telnerex.cte.component.Utilities;
import telnerex.cte.component.events.CTEAction;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * 
 * save-to-file action for a table or text component
 * 
 */
public class SaveAction	 extends CTEAction
{

	/**
	 * Client property key; a base file name stored under it is used before the window title.
	 */
	public static final String DEFAULT_FILE_NAME = "table.saveAction";
	private JComponent source;

	public SaveAction(JComponent source)
	{
		super(CteStringBank.Save_to_File.getI18n(), null);
		this.source = source;
	}

	protected JComponent getSource()
	{
		return source;
	}
		
	/**
	 * Returning true makes writeToFile pull text in pages through getNextPageText instead of one
	 * getText call.
	 */
	public boolean isPagingBased()
	{
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Saving runs on its own thread so the dialog and file writing do not block the caller;
		// the cursor is reset on both success and failure.
		new Thread()
		{
			public void run()
			{

				final JComponent source = getSource();
				try
				{
					source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					AccessController.doPrivileged(new PrivilegedExceptionAction()
					{
						public Object run() throws Exception
						{
							save();
							return null;
						}
					});

					source.setCursor(Cursor.getDefaultCursor());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					source.setCursor(Cursor.getDefaultCursor());
					Utilities.showErrorMessage(e.getMessage());
				}
			}
		}.start();
	}

	/**
	 * get all the text of the source component
	 * 
	 * @param delim
	 * @return
	 */
	public  String getText(char delim)
	{
		{
			// The cast means the base version expects a JTextComponent source; delim is not used
			// here.
			JTextComponent comp = ((JTextComponent) getSource());
			return comp.getText();
		}		
	}

	/**
	 * Returning null ends the paging loop in writeToFile at once, so this base version writes
	 * nothing when paging is on.
	 */
	public String getNextPageText(char delim)
	{
		return null;
	}

	protected SupportedFileFilter[] getFileFilters() {
		SupportedFileFilter f = new SupportedFileFilter(
				CteStringBank.Text_file.getI18n(), ".txt", ' ');
		return new SupportedFileFilter[] { f, f };
	}

	protected void save() throws Exception
	{

		CVFileChooser chooser = new CVFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());

		String title = (String) source.getClientProperty(DEFAULT_FILE_NAME);

		// With no usable property, walks up the container chain and takes the title of the first
		// Dialog, Frame or JInternalFrame; with none found the name stays empty.
		if (title == null || title.isEmpty())
		{
			title = "";
			Container parent = source.getParent();
			while (parent != null)
			{
				if (parent instanceof Dialog)
				{
					Dialog d = (Dialog) parent;
					title = d.getTitle();
					break;
				}
				else if (parent instanceof Frame)
				{
					Frame f = (Frame) parent;
					title = f.getTitle();
					break;
				}
				else if (parent instanceof JInternalFrame)
				{
					JInternalFrame f = (JInternalFrame) parent;
					title = f.getTitle();
					break;
				}
				parent = parent.getParent();
			}
		}

		// For example "Report: A*B" becomes "Report_ A_B".
		title = escapeDisallowedChars(title);

		//Get pre-defined File Filters
		SupportedFileFilter[] filters = getFileFilters();
    	SupportedFileFilter activeFilter = null;
    	File selectedFile = null;

    	//Set all filters as items in the JFileChooser
		for (SupportedFileFilter f : filters)
		{
			chooser.addChoosableFileFilter(f);
			try {
			// Each filter gets its own default file: title plus extension, placed in the handler's
			// last saved directory if a path handler exists, otherwise resolved against the
			// working directory.
			File filename = null;

			//check if a path handler is available
			if (TableUtils.getIPathHadler() != null) {
				String fileName = title + f.getExtension();
				// set the filename to last used path
				filename = new File(TableUtils.getIPathHadler().getlastSavedPath(), fileName);

			} else {
				filename = new File(new File(title + f.getExtension())
				.getCanonicalPath());
			}
			/*
			 * Make the first filter as active one.
			 * Then default save file path is set with the title of the table
			 * and its filename extension.
			 */
			if (activeFilter == null) {
				activeFilter = f;
				selectedFile = filename;
			}
			chooser.addChoosableFileFilterType(f, filename);
		} catch (IOException e) {
				e.printStackTrace();
			}
		}

		//set the first filter as active one.
		chooser.setFileFilter(activeFilter);
		// preselect the default file for the active filter
		chooser.setSelectedFile(selectedFile);
		Container comp = source;
		// A JTable with a parent has the dialog opened over that parent instead.
		if (source instanceof JTable && source.getParent() != null)
		{
			comp = source.getParent();
		}
		int returnVal = chooser.showSaveDialog(comp);

		// Each pass handles one approved choice; a successful write breaks out, cancelling ends
		// the loop, and a write failure reopens the dialog.
		while (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File f = chooser.getSelectedFile();
			SupportedFileFilter fileFilter = (SupportedFileFilter) chooser.getFileFilter();
			String extension = fileFilter.getExtension();
			String name = f.getName();
			String dir = f.getParent();
			name = escapeDisallowedChars(name);
			f = new File(dir + File.separator + name);

			//store the last saved path in the path handler.
			if(TableUtils.getIPathHadler() != null) {
				String fileSavedPath = "";
				try {
					String fullPath = f.getAbsolutePath();
					if(fullPath != null && fullPath.trim().length()>0){
						// Keeps the directory part, e.g. "/tmp/out.txt" gives "/tmp"; "/out.txt"
						// gives an empty string, so the finally block falls back to getParent.
						fileSavedPath = fullPath.substring(0, fullPath.lastIndexOf(File.separator));

					}
				} catch(Exception e){
					fileSavedPath = "";
				} finally {
					if(fileSavedPath == null || fileSavedPath.trim().length()==0){
						fileSavedPath = f.getParent();
					}
					TableUtils.getIPathHadler().setLastSavedPath(fileSavedPath);
				}
			}
			//make sure the file name has the filter's extension
			if (!f.getName().endsWith(extension))

			{
				// A missing extension is appended, and commas anywhere in the full path become
				// '_', e.g. "a,b" with ".txt" becomes "a_b.txt".
				f = new File( (f.getAbsolutePath() + extension).replaceAll(",","_") );
			}
			
			// after set path, we save the content
			BufferedWriter fw = null;
			try
			{

				
				
				// createNewFile returns false when the file already exists; declining the
				// overwrite prompt reopens the dialog without writing.
				if (!f.createNewFile())
				{
					int choic = JOptionPane.showConfirmDialog(comp,
							CteStringBank.File_already_exists6_.getI18n() + CteStringBank.Do_you_want_to_override_the_content9.getI18n());
					if (choic != JOptionPane.YES_OPTION)
					{
						returnVal = chooser.showSaveDialog(comp);
						continue;
					}

				}

				
				String fileTitle = f.getName();
				/*
				 * Avoid "." within the script name
				 */
				if(fileTitle.indexOf(".")>0) {
					// "data.v2.txt" gives the title "data.v2"; a name whose only dot is at index 0
					// is kept whole.
					fileTitle =fileTitle.substring(0,fileTitle.lastIndexOf("."));
				}
				writeToFile(fileFilter, new FileOutputStream(f), f.getAbsolutePath(), fileTitle);

				
				
				break;
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				Utilities.showErrorMessage(e1.getMessage());
			}
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			
			returnVal = chooser.showSaveDialog(comp);
			
			

		}
	}

	protected void writeToFile(SupportedFileFilter fileFilter, OutputStream out,String fileName, String title) throws IOException{
				
   		// The finally block closes this writer, which also closes the passed stream, even when
   		// writing fails.
   		BufferedWriter fw = new BufferedWriter(new OutputStreamWriter(out,"UTF8"));
		try {
   		       
   		
       char delim = fileFilter.getDelim();
       if (!isPagingBased())
       {
       	fw.write(getText(delim));
       	
       	
       }
       else
       {
       	String text = null;
       	// Pages are written and flushed one at a time until getNextPageText returns null.
       	while ((text = getNextPageText(delim)) != null)
       	{
       		fw.write(text);
       		
        	
       		fw.flush();
       	}
       	
       }

		fw.flush();
		} finally {
		fw.close();
		}
	}
	
	

	protected String  escapeDisallowedChars(String title)
	{
		char chars [] = {
	             
	             ':',
	             '\\',
	             '?',
	             '*',
	             '|',
	             '<',
	             '>',
	             '"',
	             
	    };
		
		for ( char ch : chars)
		{
			// A backslash goes through replaceAll, where the pattern made of two backslashes is a
			// regex for one literal backslash; other characters use a plain char replace.
			if ( title.indexOf(ch) >= 0 )
			{
				if ( ch  == '\\' )
				{
					title = title.replaceAll( "\\" + ch , "_" );
				}
				else
				{
					title = title.replace( ch , '_' );
				}
			}
		}
				
		return title;
	}
}
