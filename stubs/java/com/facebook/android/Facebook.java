/*
 * Stand-in for Facebook's Android sign-in SDK: CyvilorSystem only declares a field of this type,
 * and sign-in services are not rebuilt.
 */
package com.facebook.android;

public class Facebook
{
}
