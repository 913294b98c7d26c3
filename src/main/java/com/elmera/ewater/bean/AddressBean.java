/*
 * Address record of public string fields that implements Serializable, so it can be passed
 * wherever a Serializable is required.
 */
package com.elmera.ewater.bean;

import java.io.Serializable;

/**
 * 地址Entity
 * 
 */

public class AddressBean implements Serializable {
	/**
	 * An explicit serialVersionUID means the class does not fall back to a computed one.
	 */
	private static final long serialVersionUID = 4900810342611307231L;
	public String id;
	public String consigneeName;
	public String consigneeSex;
	public String postalCode;
	public String addrRegion;
	public String addrStreet;
	public String addrDetail;
	public String phoneNumber;


}
