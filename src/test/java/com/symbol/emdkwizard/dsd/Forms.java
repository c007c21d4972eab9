package com.symbol.emdkwizard.dsd;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JLabel;

/** Finds the widgets of a parameter form that XmlUi.displayXmlUi built. */
public class Forms {
	public static final String DSD_ROOT = "plugins/EMDK/";

	/** The component beside the prompt label of a row, or null when the row is not shown. */
	public static Component row(Container form, String prompt) {
		Component[] parts = form.getComponents();
		for (int i = 0; i < parts.length - 1; i++) {
			if (parts[i] instanceof JLabel && prompt.equals(((JLabel) parts[i]).getText()))
				return parts[i + 1];
		}
		return null;
	}

	/** The n-th child of the row's panel. */
	public static Component part(Container form, String prompt, int n) {
		return ((Container) row(form, prompt)).getComponent(n);
	}
}
