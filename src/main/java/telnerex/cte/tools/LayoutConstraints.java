/*
 * Exposes five shared layout constraint objects, each cloned once from LayoutUtils when the
 * interface is initialized; UIContext reads them by field name for OGNL expressions.
 */
package telnerex.cte.tools;

import telnerex.cte.component.LayoutUtils;

import java.awt.GridBagConstraints;

/**
	Use this Interface to access the common layout constraints
 */
public interface LayoutConstraints {
	public static Object left=LayoutUtils.getLeftConstraints().clone();
	public static Object right=LayoutUtils.getRightConstraints().clone();
	public static Object next=LayoutUtils.getRightConstraints(GridBagConstraints.WEST,true,10).clone();
		public static Object left_fill=LayoutUtils.getLeftConstraints(true).clone();
		public static Object last=LayoutUtils.fillRemainingConstr().clone();	
}
