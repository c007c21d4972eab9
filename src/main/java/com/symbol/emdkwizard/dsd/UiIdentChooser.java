/*
 * Edits an ident-backed parameter through a disabled text field and, when the ident has a type, a
 * "..." button that opens IdentChooserDialog. The parameter's text is kept encoded with
 * StringValues. The constructor shows the decoded form and encodes a raw stored value in place.
 * Each button action writes the field's text back in encoded form.
 */
package com.symbol.emdkwizard.dsd;

import com.symbol.emdkwizard.util.StringValues;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UiIdentChooser extends UiElement {

   JPanel        m_panel;
   JButton       m_button;
   JTextField    m_valueField;

   DsdIdent      m_ident;
   String        m_type;

   /*
    *  The value field and, when an ident type is known, the chooser
    *  button are held together in m_panel, which is added to the
    *  parent container.
    */
   public UiIdentChooser( DsdParm input, XmlUi xmlUi, Container parent, JLabel helpLabel, GridBagConstraints gbc ) {
      super( input, xmlUi, helpLabel );


      // Find values to set in the gui.
      if( m_parm != null ) {
         m_ident = m_parm.getIdent();
         if( m_ident != null ) {
            m_type = m_ident.getType();
         }
      }

      // Create the textbox
      m_panel = new JPanel();
      // With no type there is no button, so one column; otherwise the field and the button sit
      // side by side.
      if (m_type == null)
        m_panel.setLayout( new GridLayout( 0, 1) );
      else
        m_panel.setLayout( new GridLayout( 0, 2) );
      
      m_valueField = new JTextField ("");
      // Disabled so the user cannot type into it; the text changes only through the dialog or
      // setText.
      m_valueField.setEnabled(false);

      setDecodedText ();

      m_panel.add( m_valueField );

      if (m_type != null) {
        m_button = new JButton( "..." );
        m_button.addActionListener( this );            
        m_panel.add( m_button );
      }

      parent.add( m_panel, gbc );
      m_component = m_valueField;

      // fix the preferred size at its current value
      m_valueField.setPreferredSize(m_valueField.getPreferredSize());

      addComponentEvents(m_valueField);
      addComponentEvents(m_button);
   }

   
   @Override
   public void actionPerformed(ActionEvent e) {
	   
	if (m_parm == null) return;
	   
    if( e.getSource() == m_button ) {
    	
        if (m_type == null) return;

    	// The dialog starts from the current field text; a null result leaves the field unchanged.
    	IdentChooserDialog identcd = new IdentChooserDialog( m_type, m_valueField.getText() );
    	identcd.setVisible(true);
    	if (identcd != null) {
    		String text = identcd.getText();
    		if (text != null)
    			setText(text);
    	}
    }
    
    // Runs for any action reaching this listener, so the parameter is encoded again even when the
    // dialog returns no text.
    m_parm.setText(getEncodedText());
    m_parm.isEncoded = true;
   }
   
   public void setText(String text) {
	   m_valueField.setText(text);
   }
   
   private String getEncodedText() {
	  if (m_valueField == null) return null;
	  if (m_parm == null) return null;
	  String originalString = m_valueField.getText();
	  
	  return StringValues.stringEncode(originalString);
	   
   }
   
   private void setDecodedText() {

	  if (m_parm != null) {
		    // isEncoded tells whether the stored text is already encoded; when m_parm exists it
		    // ends true, with the parameter holding the encoded form.
		    if (m_parm.isEncoded) 
				m_valueField.setText(StringValues.stringDecode(m_parm.getText()));
			else {	        
				m_valueField.setText(m_parm.getText());
				m_parm.setText(StringValues.stringEncode(m_parm.getText()));
				m_parm.isEncoded = true;
			}	

	  }
   }   
   
}
