/*
 * Default quick-reply texts. SmsPreferences.getQuickTemplates saves and returns this array the
 * first time no template list exists.
 */
package com.dallatra.callernamespeaker;

public interface ReplyTemplates {
	public static String[] templates = {	"I am late. I will be there at",
											"I am in a meeting, Please call me later at",
											"I am busy right now, I will call you later.",
											"I will be arriving at",
											"Meeting is cancelled.",
											"See you at",
											"Please call me later.",
											"I love you too",
											"Thank you",
											"Wish you Happy Birthday."
										 };
}
