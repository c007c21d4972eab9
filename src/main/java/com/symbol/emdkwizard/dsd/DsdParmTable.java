/*
 * Holds every parm of a DSD set in insertion order and finds them by name, ignoring case.
 * genOutTable picks the parms that are to be output. findParm falls back to the Dsd's current
 * parm, which DsdParm sets before it evaluates expressions.
 */
package com.symbol.emdkwizard.dsd;

import java.util.ArrayList;

public class DsdParmTable {

	/**
	 ************************************************************************************************
	 * This class manages all parms in the DSD table for an entire DSD set
	 ************************************************************************************************
	 */
	private ArrayList<DsdParm>  m_parmTable = new ArrayList<DsdParm>();
	/**
	 * May be null, in which case findParm returns null for unmatched names.
	 */
	private Dsd  			    m_dsd;

	public DsdParmTable(Dsd dsd) {
		m_dsd			= dsd;
	}

	public DsdParm get(int index) {
		if (m_parmTable==null)return null;
		// An out-of-range index throws from ArrayList.
		return m_parmTable.get(index);
	}

	public int size() {
		if (m_parmTable==null)return 0;
		return m_parmTable.size();
	}

	public void add(DsdParm parm) {
		if (m_parmTable==null)return;
		m_parmTable.add(parm);
	}

	public DsdParm findParm(String name) {
		DsdParm parm = null;

		if (m_parmTable==null)return null;

		for (DsdParm p : m_parmTable) {
			// When several names match ignoring case, the first added parm wins.
			if (p.getName().equalsIgnoreCase(name))return p;
		}

		// not in the table: fall back to the parm currently being evaluated
		if (m_dsd == null) {
			parm = null;
		}
		else {
			// This may return a parm whose name differs from the one requested.
			parm = m_dsd.getCurrentParm();
			}
		return(parm);
	}//findParm()

	public DsdParmTable genOutTable() {
		if (m_parmTable==null)return null;
		// The output table shares the parm objects and the Dsd with this table.
		DsdParmTable outTable = new DsdParmTable(m_dsd);
		for (DsdParm parm : m_parmTable) {
			Log.d("", "*** Parm.getName() = "+parm.getName());
			Log.d("", "*** Parm.wasValueSpecified() = "+parm.wasValueSpecified());
			Log.d("", "*** parm.wasDynamicSelected() = "+parm.wasDynamicSelected());
			Log.d("", "*** Parm.getPresentIf() = "+parm.getPresentIf());
			// getSkipIf runs again in the condition below. Each call makes that parm the Dsd's
			// current parm.
			Log.d("", "*** Parm.getSkipIf() = "+parm.getSkipIf());
			// A parm is kept when it has a data file, a specified value or a dynamic selection,
			// and is also present and not skipped.
			if ((parm.getDataFile()!=null || parm.wasValueSpecified() || parm.wasDynamicSelected()) && parm.getPresentIf() && !parm.getSkipIf()) {
				outTable.add(parm);
			}
		}
		// An empty result is returned as null, not as an empty table.
		if (outTable.size()==0)return null;
		return outTable;
	}//genOutTable()

	/**
	 ************************************************************************************************
	 * @return true if any parm in this table lies within the passed scope
	 ************************************************************************************************
	 */
	public boolean anyParmWithinScope(DsdScope scope) {
		for (DsdParm parm : m_parmTable) {
			if (scope.within(parm.getScope()))return true;
		}
		return false;
	}//anyParmWithinScope()

	public void clearValues() {
		for (DsdParm p : m_parmTable) {
			// Each parm is reset to its default text and code.
			p.clearValue();
		}
	}//clearValues()

}//DsdParmTable
