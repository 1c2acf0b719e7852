/*
 * Holds fields that Gson fills by default by matching JSON keys to the field names.
 */
package com.mivalio.models;

import com.mivalio.models.userdata.Item;

import java.util.ArrayList;

/**
 * Class storing the response of Universal api calls.
 */
public class UniversalPojo {

	private int registration_status;
	private String ref_doc;
	private String pdf_task;
	/**
	 * Kept separate from registration_status: each field is filled only from its own exact key,
	 * and an absent key leaves 0.
	 */
	private int registrationStatus;
	private ArrayList<Item> items;

	public ArrayList<Item> getItems() {

		return items;
	}

	public int getRegistration_status() {
		return registration_status;
	}

	public int getRegistrationStatus() {
		return registrationStatus;
	}

	public String getRef_doc() {
		return ref_doc;
	}

	public String getPdfTask() {
		return pdf_task;
	}


}
