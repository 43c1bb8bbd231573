// Stand-in for the survey-ad service's PollFish (com.pollfish.main.PollFish): shows nothing.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;

public class PollFish {

	public static void init(Activity activity, String apiKey, Position position, int padding) {
	}
}
