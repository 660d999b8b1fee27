/*
 * Parses a key={value};key={value} string and keeps only resultStatus and result, ignoring other
 * keys. Absent keys and null input leave empty strings.
 */
package com.dalnovik.mm.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝同步返回：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// A value ends only at a } followed by ;key={ or by the end, so "result={a}b}" yields a}b.
		Matcher m = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL).matcher(rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
