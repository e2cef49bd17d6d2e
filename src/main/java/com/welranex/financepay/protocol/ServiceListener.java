/*
 * Callbacks for a service list: an item click by id, plus three named actions.
 */
package com.welranex.financepay.protocol;

public interface ServiceListener {

	public void ItemOnClick(int id);
	
	public void official();
	
	public void tell();
	
	public void feedback();
}
