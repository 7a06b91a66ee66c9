/*
 * Read view of one stored password change: the stored value and the time it was made.
 */
package com.melnelor.dasc.account.api;

import java.util.Date;

public interface PwdHistory {
	String getPwd();

	Date getChangeTime();
}
