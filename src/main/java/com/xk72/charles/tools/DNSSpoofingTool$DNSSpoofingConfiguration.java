package com.xk72.charles.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * DNS Spoofing settings: the enabled flag and the list of DNSSpoofingTool$DNSSpoofingConfiguration$DNSSpoof.
 */
public class DNSSpoofingTool$DNSSpoofingConfiguration extends AbstractEnabledToolConfiguration {
	private List spoofs = new ArrayList();

	public List getSpoofs() {
		return spoofs;
	}

	/**
	 * Stores the given list as it is.
	 */
	public void setSpoofs(List spoofs) {
		this.spoofs = spoofs;
	}
}
