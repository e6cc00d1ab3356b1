/*
 * Strategy contract: initTask loads tasks from AdUac, and checkTask tests them against an LTV.
 */
package com.minovex.adsdk.ltv;

import com.minovex.adsdk.core.config.parse.AdUac;

public interface ILTVStrategy {
	void checkTask(double currentLTV);

	void initTask(AdUac adUac);
}
