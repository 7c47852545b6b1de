// Stand-in for the BI platform's client SDK: the CMS repository service ("InfoStore").
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IInfoStore {

	IInfoObjects query(String query) throws SDKException;
}
