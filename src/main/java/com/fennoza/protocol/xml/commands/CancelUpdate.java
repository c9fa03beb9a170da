/*
 * Reuses the apply_update fields and parsing unchanged; only the reported command name differs.
 */
package com.fennoza.protocol.xml.commands;

public class CancelUpdate extends ApplyUpdate
{
	public CancelUpdate()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName()
	{
		return "cancel_update";
	}
}
