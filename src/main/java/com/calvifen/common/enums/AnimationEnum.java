package com.calvifen.common.enums;

/**
 * Whether an animation is running.
 */
public enum AnimationEnum {
	ANIMATING, ENDED
}
