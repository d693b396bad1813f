/*
 * Closes the SmartPost ship day as the close operation of a GeneralCloseShipDayTask. It sends a
 * version capture first, then asks CloseService to close the SmartPost day and posts a success
 * line to the message console.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.fedex.ws.CloseService;
import com.selsavio.cordage.util.MessageConsoleProvider;

public class SmartPostCloseShipDayTask extends GeneralCloseShipDayTask {
	
	public SmartPostCloseShipDayTask(FedExShipModule module) {
		super("Close SmartPost Ship Day", module);
	}

	@Override
	public void closeOperations() throws Exception
	{
		setWorkTask("Closing SmartPost Ship Day...");
		// If the version capture throws, the close is not attempted.
		sendVersionCapture();
		closeSmartPost();
	}

	private void closeSmartPost() throws Exception {
		CloseService rs = new CloseService(module.getLogin());
		rs.closeSmartPostShipDay();

		// Reached only when the close call returns without throwing.
		MessageConsoleProvider.getInstance().getMessageConsole()
                .addMessage("Other Messages", "SmartPost", "SmartPost ship day closed successfully.");
	}

}
