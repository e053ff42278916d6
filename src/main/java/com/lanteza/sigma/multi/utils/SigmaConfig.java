/*
 * Reads the DRM account settings from an application instance's properties once, in the
 * constructor, into public fields. It then maps the chosen environment to the license, login and
 * ingest endpoints. The env field must be set before any URL method runs, and readConfig always
 * sets it.
 */
package com.lanteza.sigma.multi.utils;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;

public class SigmaConfig {

	public static enum Environment {
		TEST, STAGING, PRODUCTION;

		/**
		 * 0 maps to TEST and 1 maps to STAGING. Every other value, negatives included, selects
		 * PRODUCTION, so an unexpected sm_env value points at the production endpoints.
		 */
		public static Environment fromInt(int x) {
			switch (x) {
			case 0:
				return TEST;
			case 1:
				return STAGING;
			default:
				return PRODUCTION;
			}
		}
	}

	public String merchant, appId, userName, password, cupertinoEncryptionMethod, assetPattern, hlsMethod;
	public Environment env;

	public SigmaConfig(IApplicationInstance appInstance) {
		readConfig(appInstance);
	}

	public String playreadyLicenseUrl() {
		switch (env) {
		case TEST:
			return "http://staging.sigmadrm.com:8080/license/verify/playready";
		case STAGING:
			return "https://license-staging.sigmadrm.com/license/verify/playready";
		default:
			return "https://license.sigmadrm.com/license/verify/playready";
		}
	}
	
	public String authenUrl() {
		switch (env) {
		case TEST:
			return "http://staging.sigmadrm.com:8080/user/login";
		case STAGING:
			return "https://api-staging.sigmadrm.com/user/login";
		default:
			return "https://api.sigmadrm.com/user/login";
		}
	}

	public String ingestUrl() {
		switch (env) {
		case TEST:
			return "http://staging.sigmadrm.com:8080/proxy/asset/ingest";
		case STAGING:
			return "https://api-staging.sigmadrm.com/proxy/asset/ingest";
		default:
			return "https://api.sigmadrm.com/proxy/asset/ingest";
		}
	}

	private void readConfig(IApplicationInstance appInstance) {
		WMSProperties props = appInstance.getProperties();
		merchant = props.getPropertyStr("sm_merchant");
		appId = props.getPropertyStr("sm_app_id");
		userName = props.getPropertyStr("sm_username");
		password = props.getPropertyStr("sm_password");
		hlsMethod = props.getPropertyStr("sm_hls_enc_method", "FAIRPLAY");

		// sm_env falls back to 0, so an unset property selects TEST.
		env = Environment.fromInt(props.getPropertyInt("sm_env", 0));

		// When no sm_asset_pattern is set, the pattern becomes (.*)_(.*) if
		// sm_asset_pattern_default is true or unset, and null if it is false.
		boolean defPattern = props.getPropertyBoolean("sm_asset_pattern_default", true);
		assetPattern = props.getPropertyStr("sm_asset_pattern", defPattern ? "(.*)_(.*)" : null);
	}

}
