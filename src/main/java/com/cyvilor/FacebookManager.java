package com.cyvilor;

/**
 * Holds the game's Facebook session; CyvilorSystem keeps one in a static field.
 */
public class FacebookManager
{
}
