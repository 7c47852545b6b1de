// Stand-in for the BI platform's client SDK: the objects a CMS query returns.
package com.crystaldecisions.sdk.occa.infostore;

public interface IInfoObjects {

	int size();

	Object get(int index);
}
