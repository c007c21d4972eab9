/*
 * Base for the form controls that each edit one DsdParm: it holds the parameter, the XmlUi that
 * redraws forms, the control reported by getComponent and a help label. Subclasses build their
 * controls, register them through addComponentEvents, and override validate and the listener
 * methods. Gaining focus on any registered control writes the parameter's prompt and help into the
 * label. The constructor also hooks the focus manager so a newly focused component is scrolled
 * into view.
 */
package com.symbol.emdkwizard.dsd;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UiElement implements ActionListener, FocusListener, ItemListener
{

  protected String     m_text;
  protected DsdParm    m_parm;
  protected XmlUi      m_xmlui;
  protected Component  m_component;
  protected JLabel     help;

  public UiElement( DsdParm parm, XmlUi xmlui, JLabel helpLabel )
  {
    m_parm   = parm;
    m_xmlui  = xmlui;
    this.help = helpLabel;

    //allows to scroll to the focused component inside jpanel within jscrollpane
    addScrollSupport();
  }
  
 
  /**
   * Needs m_component to be set first, unlike addComponentEvents, which skips null.
   */
  protected void addComponentMouseEvent() {
	  m_component.addFocusListener(this);
  }

  protected void addComponentEvents(Component c) {
	  if (c != null) {
		c.addFocusListener(this);
	  }
  }

  public DsdParm getparm(){
    return m_parm;
  }

  public Component getComponent( )
  {
    return m_component;
  }

  /**
   * Returns null when valid and error text otherwise; subclasses call this first and return its
   * text when it is non-null.
   */
  public String validate( )
  {
    String errorText = null;

    if( m_parm == null ) {
      errorText = "Missing parameter";
    }

    return errorText;
  }

  @Override
  public void actionPerformed( ActionEvent e ) {
  }

  @Override
  public void focusGained( FocusEvent e ) {
    updateHelp();
  }

  @Override
  public void focusLost( FocusEvent e ) {
  }

  @Override
  public void itemStateChanged( ItemEvent e ) {
  }

  //
  // PRIVATE METHODS
  //
  private void updateHelp() {

    // show the prompt and the parameter's help text
    String helpText = m_parm.getHelp();
    // A null help text becomes empty so the concatenation below does not print "null".
    helpText = helpText==null ? "" : helpText;
    String labelText = "<html><b>" + m_parm.getPromptText() + "</b><br />" +
                                  helpText + "</html>";

    help.setText(labelText);
  help.repaint();
  }

  private void addScrollSupport(){
      // Each UiElement created adds one more listener on the "focusOwner" property of the current
      // keyboard focus manager.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner",
                  new PropertyChangeListener() {
                                    public void propertyChange(PropertyChangeEvent evt) {
                        // verify if the new focus owner is a JComponent
                        if (!(evt.getNewValue() instanceof JComponent)) return;
                        // verify in which panel is the component
                        Component c = (Component) evt.getNewValue();
                        // Only a component whose direct parent is a JPanel is scrolled; its bounds
                        // are in that parent's coordinates, which is what scrollRectToVisible on
                        // the parent expects.
                        if (c.getParent() instanceof JPanel)
                        ((JPanel) c.getParent()).scrollRectToVisible(c.getBounds());
                                              }
                });

  }
}
