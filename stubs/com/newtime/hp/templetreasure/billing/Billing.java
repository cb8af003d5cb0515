// Stand-in for the store's in-app billing service (a billing service is not rebuilt): every purchase answers unpaid,
// unless a test's own call to setPaid says otherwise.
package com.newtime.hp.templetreasure.billing;

public class Billing {
	private boolean paid;

	/** For tests only: makes the next purchases answer paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** Buys the coin pack with this index; true when it was paid. */
	public boolean purchase(int pack) {
		return paid;
	}
}
