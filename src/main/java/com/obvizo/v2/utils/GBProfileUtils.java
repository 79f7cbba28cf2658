package com.obvizo.v2.utils;

import android.content.Context;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.views.profile.GBProfileFieldBasic;
import com.obvizo.v2.views.profile.GBProfileFieldCommon;
import com.obvizo.v2.views.profile.GBProfileFieldDropdown;
import com.obvizo.v2.views.profile.GBProfileFieldEmpty;

public class GBProfileUtils {
	 /**
     * Method which returns the right custom view field corresponding to the given index and section uid
     * @param context : current context
     * @param sectionId : section uid
     * @param index : field index
     * @return GBProfileFieldCommon based on data type of field
     */
	public static GBProfileFieldCommon createProfileField(Context context, String sectionId, int index) {
		
		GBProfileFieldCommon gbProfileFormField;

		// The field type for this section and index selects which view class is built.
		SettingsConstants.ProfileFieldType fieldType = Settings.getGbsettingsSectionsProfileFieldsFieldtype(sectionId, index);
		
		switch (fieldType) {
		
		case PHONE:
		case TEXT:
		case PARAGRAPH:
		case NAME:
		case MAIL:
		case DESCRIPTION:
		case LOCATION:
		// All plain input types share one basic field view; only the dropdown type gets its own
		// view.
		case NUMBER: 
			gbProfileFormField = new GBProfileFieldBasic(context);
			break;
		case DROPDOWN:
			gbProfileFormField = new GBProfileFieldDropdown(context);
			break;
		// Any other type, such as one added later without a case here, gets an empty field instead
		// of throwing.
		default:
			gbProfileFormField = new GBProfileFieldEmpty(context);
		    break;
		}
		
		// false builds the field for display, not for editing.
		gbProfileFormField.initField(sectionId, index, false);
		return gbProfileFormField;
	}
	
	/**
     * Method which returns the right custom view field corresponding to the given index and section uid and return it ready to edit or send values.
     * @param context : current context
     * @param sectionId : section uid
     * @param index : field index
     * @return GBProfileFieldCommon based on data type of field ready to get user inputs
     */
	public static GBProfileFieldCommon createEditProfileField(Context context, String sectionId, int index) {
		
		GBProfileFieldCommon gbProfileFormField;

		SettingsConstants.ProfileFieldType fieldType = Settings.getGbsettingsSectionsProfileFieldsFieldtype(sectionId, index);
		
		switch (fieldType) {
		
		case PHONE:
		case TEXT:
		case PARAGRAPH:
		case NAME:
		case MAIL:
		case DESCRIPTION:
		case LOCATION:
		case NUMBER: 
			gbProfileFormField = new GBProfileFieldBasic(context);
			break;
		case DROPDOWN:
			gbProfileFormField = new GBProfileFieldDropdown(context);
			break;
		default:
			gbProfileFormField = new GBProfileFieldEmpty(context);
		    break;
		}
		
		// true builds the field ready to take user input and send values.
		gbProfileFormField.initField(sectionId, index, true);
		
		// Only the first field drops its padding, which removes any top gap before the form's
		// first row.
		if (index == 0) {
			(gbProfileFormField).setPadding(0, 0, 0, 0);
		}
		
		return gbProfileFormField;
	}

}
