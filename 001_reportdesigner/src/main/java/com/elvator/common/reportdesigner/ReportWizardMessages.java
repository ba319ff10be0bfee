package com.elvator.common.reportdesigner;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This is to get the text messages from the Message Bundle
 *
 */
public class ReportWizardMessages
{
	/**
	 * Loaded once, when the class is first used, for the JVM default locale. A later locale change
	 * is not picked up.
	 */
	public static final ResourceBundle messages =
			ResourceBundle.getBundle("com/elvator/common/reportdesigner/MessagesBundle", Locale.getDefault());

	/**
	 * Returns the text for Key. ResourceBundle.getString throws MissingResourceException when the
	 * key is absent rather than returning null.
	 */
	public static String getString(String Key)
	{
		return messages.getString(Key);
	}

}
