/*
 * Source of the public key that SpeicialLogin puts first in its tag.
 */
package com.velremex.speciallogin;

public interface PublicKeyService {
	public String getPublicKey();
}
