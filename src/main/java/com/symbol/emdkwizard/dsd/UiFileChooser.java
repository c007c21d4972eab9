/*
 * Edits a file-backed parameter with a size label and a "..." button side by side. The button
 * opens a file chooser, filtered by the parameter's extension when one is set. An approved choice
 * is stored as the parameter's data file, and setLabel then labels it by file length. At
 * construction the label ends up showing the size of the parameter's Base64-decoded value instead.
 * validate only checks that the parameter is file-backed.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import net.iharder.Base64;

public class UiFileChooser extends UiElement {

  JPanel       m_panel = new JPanel(  );
  JLabel       m_data;
  JButton      m_button;
  JFileChooser m_chooser;
  String       m_extension;
  
  private String getSizeString(){
      String label = "" ;
          Float fsize = 0f;
          try {
              // Any decoding failure is printed and leaves the size at 0, which is shown as "No
              // File".
              fsize = (float) Base64.decode(m_parm.getValue()).length;
          } catch (Exception e) {
              e.printStackTrace();
          }
          if (fsize == 0){
              label = "No File";                                    
          }
          else if (fsize < 1024) {
              label = String.format( "%.0f Bytes", fsize );
          } else if (fsize < 1024 * 1024) {
              // Example: a 1536-byte value gives 1536 / 1024, shown as "1.50 KB".
              fsize /= 1024;
              label = String.format( "%.2f KB", fsize );
          } else if (fsize < 1024 * 1024 * 1024) {
              fsize /= (1024 * 1024);
              label = String.format( "%.2f MB", fsize );
          } else {
              label = "File Too Big";
          }
        
      return label;
  }


  public void  setLabel(){

    if (m_parm == null) return;

    File file = m_parm.getDataFile();
    if (file == null) return;

    // The size thresholds match getSizeString, but here a zero-length file or one of 1 GiB or more
    // also clears the parameter's data file.
    float fsize = file.length();
    String label = "" ;
    if (file.length() == 0){
    	label = "No File";
    	m_parm.setDataFile( null );
    }
    else if (fsize < 1024) {
      label = String.format( "%.0f Bytes", fsize );
      m_parm.setDataFile( file );
    } else if (fsize < 1024 * 1024) {
      fsize /= 1024;
      label = String.format( "%.2f KB", fsize );
      m_parm.setDataFile( file );
    } else if (fsize < 1024 * 1024 * 1024) {
      fsize /= (1024 * 1024);
      // Example: 3145728 bytes / 1048576 is shown as "3.00 MB".
      label = String.format( "%.2f MB", fsize );
      m_parm.setDataFile( file );
    } else {
      label = "File Too Big";
      m_parm.setDataFile( null );
    }

    m_data.setText( label );
  }

  /*
   *  The size label and the chooser button are held together in m_panel,
   *  which is added to the parent container.
   */
  public UiFileChooser( DsdParm input, XmlUi xmlUi, Container parent, JLabel helpLabel, GridBagConstraints gbc ) {
    super( input, xmlUi, helpLabel );

    m_panel.setLayout( new GridLayout( 0, 2) );

    // Create elements
    m_data   = new JLabel( "" );

    m_button = new JButton( "..." );
    m_button.addActionListener( this );
    // The chooser starts in a Temp folder under "C:".
    m_chooser = new JFileChooser( new File( "C:" + File.separator + "Temp" + File.separator ));

    if( input != null ) {
      setLabel();
      DsdFile df  = input.getFile();
      if( df != null ) {
        m_extension = df.getExtension();
        if( m_extension != null ) {
          m_chooser.setFileFilter( new ExtensionFilter( m_extension ));
        }
      }
    }


    // Add elements
    m_panel.add( m_data );
    m_panel.add( m_button );
    parent.add( m_panel, gbc );
    m_component = m_data;
    // Replaces any text setLabel set, so the first label reflects the stored value rather than the
    // data file.
    m_data.setText(getSizeString());
    addComponentEvents(m_data);
    addComponentEvents(m_button);
  }

  @Override
  public String validate() {
    // First check base class for errors, if errors return them to caller
    String errorText = super.validate();
    if( errorText != null ) return errorText;


    if( !m_parm.hasFile() ) {
      errorText = "Not a File";
    }

    return errorText;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (m_parm == null) return;

    if( e.getSource() == m_button) {
      // A cancelled dialog leaves the parameter untouched.
      if( m_chooser.showOpenDialog( m_panel ) == JFileChooser.APPROVE_OPTION ) {
        File file = m_chooser.getSelectedFile();
        // Storing the file before setLabel lets setLabel read its length and clear it again when
        // it is empty or too large.
        m_parm.setDataFile( file );
        setLabel();
      }
    }
  }
}
