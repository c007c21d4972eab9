package com.symbol.emdkwizard.dsd;

import com.symbol.emdkwizard.util.StringValues;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/*
 * This class turns a DsdParm into a text field.
 *
 */
public class UiTextField extends UiElement {

	JTextField  m_tf;
	/**
	 * m_cb and m_panel stay null for parameters that are not dynamic.
	 */
	JCheckBox   m_cb;
	JPanel      m_panel;

	/*
	 * Create the UI consisting of 
	 * 1.  JTextField
	 * 2.  JCheckBox  (Dynamic Enabler)
	 * 
	 */
	public UiTextField( DsdParm input, XmlUi xmlUi, Container parent, JLabel helpLabel, GridBagConstraints gbc ) {
		super( input, xmlUi, helpLabel );
		// Without a parameter no field is built and m_tf stays null; getEncodedText checks for
		// that.
		if( m_parm == null ) {
			return;
		}

		// Encrypted parameters use a password field, so the typed text is masked.
		if (m_parm.getEncrypt()) {
			m_tf = new JPasswordField();		
		}
		else {
			m_tf = new JTextField();
		
		}
		m_panel = null;
		if (input.isDynamic() ) {
			// Dynamic parameter: add text field and a checkbox that toggles dynamic input
			m_panel = new JPanel(  );
			m_panel.setLayout( new GridLayout( 0, 2) );
			m_cb = new JCheckBox( "Dynamic" );
			if( m_parm.wasDynamicSelected() ) {
				m_cb.setSelected(true);
				m_tf.setEnabled( false );
			} else {
				m_cb.setSelected( false );
				m_tf.setEnabled( true );
			}
			setDecodedText();

			m_tf.addActionListener( this );
			m_tf.addFocusListener( this );
			m_panel.add( m_tf );
			m_cb.addItemListener( this );
			m_panel.add( m_cb );
			parent.add( m_panel, gbc );
			
			m_component = m_tf;
		} else {
			setDecodedText();

			m_tf.addActionListener( this );
			m_tf.addFocusListener( this );

			// Text field is not dynamic, just add it.
			parent.add( m_tf, gbc );
			// Keeps the field at least 200 pixels wide at its preferred height.
			m_tf.setMinimumSize(new Dimension(200, m_tf.getPreferredSize().height));
			m_component = m_tf;
		}
		
		// fix the preferred size at its current value
		m_tf.setPreferredSize(m_tf.getPreferredSize());
		
		m_component = m_tf;
		addComponentEvents(m_tf);		
		addComponentEvents(m_cb);
		
	}

	public JComponent getField(){
		return m_tf;
	}

	@Override
	public JComponent getComponent(){
		// For a dynamic parameter, callers get the panel holding both the field and the checkbox.
		if( m_panel == null ) {
			return m_tf;
		}
		return m_panel;
	}

	@Override
	public String validate( ) {
		String s = super.validate();
		if( s != null ) {
			return s;
		}

		// The field text is stored in encoded form before the check, so isValueValid sees the
		// current input.
		m_parm.setText(getEncodedText());		
		m_parm.isEncoded = true;

		boolean valid = this.m_parm.isValueValid( null );
		if( !valid ) {
			return m_parm.getPromptText() + " Value provided is invalid";
		} else {
			return null;
		}
	}

	/*
	 *  Called when the enter key is pressed in the text field
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Events from other sources are ignored. Both the Enter key and loss of focus store the
		// encoded text and set the encoded flag.
		if (!(e.getSource() instanceof JTextField)) return;

		m_parm.setText(getEncodedText());		
		m_parm.isEncoded = true;
		
	}

	/* Called when focus is lost for the text field
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) {
		if (!(e.getSource() instanceof JTextField)) return;
						
		m_parm.setText(getEncodedText());			
		m_parm.isEncoded = true;						
		
	}

	/*
	 *  Called when the dynamic checkbox is checked or unchecked
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		JCheckBox checkbox = (JCheckBox)e.getSource();
		if (checkbox == null) return;
		if (m_parm == null) return;
		// Only dynamic parameters react here. Both branches reload the field from the stored text
		// before changing whether it is enabled.
		if (!m_parm.isDynamic()) return;
		if (m_tf == null) return;
		if( e.getStateChange() == ItemEvent.SELECTED){
			m_parm.setDynamic(true);
			setDecodedText();
			m_tf.setEnabled( false );
		}
		else if (e.getStateChange() == ItemEvent.DESELECTED) {
			m_parm.setDynamic(false);
			setDecodedText();
			m_tf.setEnabled( true );
		}
	}

	/*
	 * PRIVATE METHODS
	 */
	
	private String getEncodedText() {
		if (m_tf == null) return null;		
		if (m_parm == null) return null;		
		String originalString = m_tf.getText();
				
		return StringValues.stringEncode(originalString);
		
	}	
	
	/**
	 * Shows the stored text decoded. Plain stored text is shown unchanged and then replaced by its
	 * encoded form, so afterwards the parameter always holds encoded text.
	 */
	private void setDecodedText() {
		if ( m_parm.isEncoded ) 
			m_tf.setText(StringValues.stringDecode(m_parm.getText()));
		else {
			m_tf.setText(m_parm.getText());
			m_parm.setText(StringValues.stringEncode(m_parm.getText()));
			m_parm.isEncoded = true;
		}
		
	}		
	

}
