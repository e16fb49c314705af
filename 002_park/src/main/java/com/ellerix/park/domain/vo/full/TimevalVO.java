/*
 * Holds eight long time fields, bound by their exact field names.
 */
package com.ellerix.park.domain.vo.full;

import lombok.Data;

@Data
public class TimevalVO {
	private long decday;
	private long dechour;
	private long decmin;
	private long decmon;
	private long decsec;
	private long usec;
	private long sec;
	private long decyear;
}
