/*
 * Holds one place record as package-visible fields: name, address, contact details, coordinates
 * and several numeric values. Serializable, so instances can be put into an Intent or Bundle.
 */
package com.lorlanix.streetviewerplus;

import java.io.Serializable;

public class block implements Serializable {

	private static final long serialVersionUID = 1L;

	String address;
	int aki;
	double distance;
	int fun;
	String icon;
	double lat;
	double lng;
	String mid;
	String name;
	String phone_number;
	String plid;
	String postal_code;
	int ryoukin;
	int saidaifun;
	int saidairyoukin;
	double saidaitaniryoukin;
	String sid;
	double taniryoukin;
	String url;
	String website;
}
