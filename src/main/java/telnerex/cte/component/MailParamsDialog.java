/*
 * Collects SMTP settings, recipients, sender and subject in a modal-style form, then on OK
 * validates the input and mails the text held in data as a .txt attachment through SendMessage.
 * Callers set data and fileName, and optionally pre-fill the fields through setInitMailData,
 * before the user presses OK. okButtonActionPerformed reads the four text fields, stops at the
 * first validation or address-parsing failure with an error dialog, and otherwise sends. A failed
 * send shows the error and leaves the dialog open so the user can correct the fields; a successful
 * send exits through the same handler as the Cancel button.
 */
package telnerex.cte.component;

import telnerex.cte.CteStringBank;
import telnerex.cte.common.SendMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.InternetAddress;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MailParamsDialog extends PropertyDialog { 
    protected JTextField smtpHost = new JTextField();
    protected JTextField toUser = new JTextField();
    protected JTextField fromUser = new JTextField();
    protected JTextField subject = new JTextField();
    /**
     * Message body handed unchanged to the send call; it stays null unless setData is called.
     */
    protected String data = null;
    /**
     * Base name for the attachment; the send call appends ".txt" to it.
     */
    protected String fileName=null;
    /**
     * Last value given to setInitMailData, returned as-is by getInitMailData, including null.
     */
    private InitMailData initMailData;
    protected JPanel m_gridBtPanel = new JPanel(new GridLayout(1, 0, 8, 0));
    /**
     * Resolved once per instance and used as both the text and the title of the bad-address error.
     */
    private String INVALID_ADDRESS = CteStringBank.Invalid_address.getI18n();
    public MailParamsDialog() {
    	
        init();
   
    }
    
    public MailParamsDialog(JDialog parent) {
        super();
        init();
    }

	public void setData(String data)
	{
		this.data = data;
	}

	public String getData(){
		return data;
	}

	public void setFileName(String name)
	{
		fileName=name;
	}

	public String getFileName(){
		return fileName;
	}

    public MailParamsDialog(JFrame parent) {
        super(parent);
        init();
    }

    private void init()
    {   
        setLocationRelativeTo(getParent());
        // Clears whatever the superclass placed in the content pane, so the layout built below
        // replaces it.
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        String to[] = null;
        StringBuffer buffer = new StringBuffer();
        if (to != null)
        {
            for (int i=0; i<to.length; i++)
            {
                buffer.append(to[i]);
                if (i < to.length-1)
                    buffer.append(",");
            }
        }
        smtpHost.setText(null);
        toUser.setText(buffer.toString());
        fromUser.setText(null);
        subject.setText(null);
        // Only the host field's preferred width is raised to 300; because all fields share one
        // column that fills horizontally, this sets the width pack() gives every field.
        Dimension size = smtpHost.getPreferredSize();
        size.width = 300;
        smtpHost.setPreferredSize(size);
        setTitle(CteStringBank.SMTP_Parameters.getI18n() );


        // Add the contents
        GridBagConstraints constraints = null;
        JPanel sendToPanel = null;
        JLabel description1 = null;
        JLabel to_pLabel = null;
        JLabel fromLabel = null;
        JLabel subjectLabel = null;

        JPanel content = new JPanel(new BorderLayout());
        getContentPane().add(content, BorderLayout.CENTER);
        
        sendToPanel = new JPanel(new GridBagLayout());
        constraints = new GridBagConstraints();

        description1 = new JLabel(CteStringBank.SMTP_Host7_.getI18n() );
        addRow(sendToPanel, constraints, description1, smtpHost);
        description1.setDisplayedMnemonic('H');
        // setLabelFor ties the label's mnemonic to the field, so pressing the mnemonic moves focus
        // into the host field; the same pairing is repeated for each row.
        description1.setLabelFor(smtpHost);
        
        to_pLabel  = new JLabel(CteStringBank.To7.getI18n() );
        addRow(sendToPanel, constraints, to_pLabel, toUser);
        to_pLabel.setLabelFor(toUser);
        to_pLabel.setDisplayedMnemonic('T');
        
        fromLabel  = new JLabel(CteStringBank.From7.getI18n() );
        addRow(sendToPanel, constraints, fromLabel, fromUser);
        fromLabel.setLabelFor(fromUser);
        fromLabel.setDisplayedMnemonic('F');
        
        subjectLabel  = new JLabel(CteStringBank.Subject7.getI18n() );
        addRow(sendToPanel, constraints, subjectLabel, subject);
        subjectLabel.setLabelFor(subject);
        subjectLabel.setDisplayedMnemonic('S');
        
        LayoutUtils.fillRemaining(sendToPanel);

        // Added without a constraint, the panel goes into the BorderLayout center region.
        getContentPane().add(sendToPanel);
        okButton.setDefaultOn(true);
        pack();
    }

    /**
     * Lays out one form row: the label takes a single unstretched cell on the left, and the
     * field's REMAINDER width ends the row so the next label starts a new one. The field's weightx
     * of 1.0 gives it all extra horizontal space.
     */
    private void addRow(JPanel panel, GridBagConstraints gbc, JLabel label, JTextField field)
    {
        panel.add(label, Utilities.getConstraints(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 5, 5) ));
        panel.add(field, Utilities.getConstraints(gbc, GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets( 5, 10, 5, 30) ));
    }

    @Override
    public void okButtonActionPerformed(ActionEvent evt)
    {
        StringTokenizer st = new StringTokenizer(toUser.getText(), ",;"); //$NON-NLS-1$
        Vector addresses = new Vector();
        
        
        while (st.hasMoreTokens())
        {
            String name = st.nextToken().trim();
            if (name.length() == 0)
                continue;
            addresses.addElement(name);
        }

        boolean error = false;
        String errorMessage = null;
        
        // The checks run in order (recipients, sender, host), and the !error guard makes only the
        // first failure's message appear.
        if (!error && addresses.size() == 0)
        {
            error = true;
            errorMessage = CteStringBank.Please_specify_at_least_one_recipient.getI18n(); 
        }
        if (!error && fromUser.getText().trim().length() == 0)
        {
            error = true;
            errorMessage =  CteStringBank.Invalid_from_value.getI18n();
        }
        if (!error && smtpHost.getText().trim().length() == 0)
        {
            error = true;
            errorMessage =  CteStringBank.Invalid_SMTP_host_name.getI18n();
        }  
        
        if (error)
        {
            Utilities.showErrorMessage(this, errorMessage);
            return;
        }

        String a[] = new String[addresses.size()];
        InternetAddress address[] = new InternetAddress[addresses.size()];
        // Each address must parse as an InternetAddress; the first that fails is named in the
        // error, and nothing is sent.
        for (int i=0; i<addresses.size(); i++)
        {
            try
            {
                address[i] = new InternetAddress((String)addresses.elementAt(i));
                a[i] = (String)addresses.elementAt(i);
                
            } catch (Exception e) {
                Utilities.showErrorMessage( 
                        INVALID_ADDRESS +":  " + (String)addresses.elementAt(i),  //$NON-NLS-1$
                        INVALID_ADDRESS);
                return;
            }
        }

        boolean retval = false;
        String caption = null;
        try
        {
        	// Only the field text is passed, untrimmed, so leading or trailing spaces in host,
        	// subject or sender reach the send call.
        	SendMessage.sendMessage(smtpHost.getText(), subject.getText(), address, fromUser.getText(), data,fileName + ".txt", true);

        } catch (SendFailedException ex) {
            // A SendFailedException can wrap further MessagingExceptions; the loop follows
            // getNextException until it reaches something that is not a MessagingException, which
            // is the underlying network cause, or null.
            Exception e = ex;
            // walk to the innermost cause of the failure
            do
            {
                e = ((MessagingException)e).getNextException();
            } while (e instanceof MessagingException);
            retval = true;
            StringBuffer sb = new StringBuffer(CteStringBank.Error_in_sending_mail6.getI18n() ); 
            caption = CteStringBank.Error_in_sending_mail6.getI18n();
            // An unknown host is reported with the host text the user typed, and a refused
            // connection with the exception's own text. Any other cause keeps the generic
            // send-error message.
            if (e instanceof UnknownHostException)
            {
                sb.setLength(0);
                sb.append(CteStringBank.Unknown_Host_7.getI18n() + smtpHost.getText());  
            } else if (e instanceof ConnectException) {
                sb.setLength(0);
                sb.append(e.toString());
            }
            
            caption = sb.toString();
            
        }
        catch (Exception e1)
        {
            retval = true;
            caption = e1.toString();
        }

        // On error the dialog stays open, so the user can edit the fields and press OK again.
        if (retval)
        {
            Utilities.showErrorMessage(this, caption, CteStringBank.Error_in_sending_mail6.getI18n());  
            return;
        }
        
        // Reached only after a successful send.
        cancelButtonActionPerformed(evt);
    }

	public void update(Observable o, Object arg) {
	
		
	}
	
	/**
	 * Pre-fill values for the form, copied into the text fields by setInitMailData.
	 */
	public static class InitMailData{
		public String[] recepients;
		public String host;
		public String from;
		public String subject;
		public InitMailData(String[] recepients, String host, String from,
				String subject) {
	
			this.recepients = recepients;
			this.host = host;
			this.from = from;
			this.subject = subject;
		}
	}


	public   InitMailData getInitMailData(){
		return initMailData;
	}	
	
	public void setInitMailData(InitMailData mailData){
		this.initMailData = mailData;
		// A null argument is stored but leaves the current field text untouched.
		if(mailData == null){
			return;
		}
		subject.setText(mailData.subject);
		fromUser.setText(mailData.from);
		smtpHost.setText(mailData.host);
		// Recipients are joined with commas, which the OK handler's tokenizer splits back into
		// separate addresses.
		toUser.setText(Utilities.join(mailData.recepients,","));
		
	}
	
	/**
	 * Puts the caret in the recipients field, the one the user most often edits.
	 */
	public void setDefaultFocus() {
		toUser.requestFocus();    	
	}
	
	
}
