// Stand-in for Api of Google Play services, which no registry serves: a name for an API a client adds.
package com.google.android.gms.common.api;

/**
 * The class is not generic here, unlike the library's Api.
 */
public final class Api {
}
