// Stand-in for the survey-ad service's Position (com.pollfish.constants.Position): where its indicator would sit.
package com.pollfish.constants;

public enum Position {
	BOTTOM_RIGHT
}
