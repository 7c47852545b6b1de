// Stand-in for the BI platform's client SDK: the list of objects a CMS query returns.
package com.crystaldecisions.sdk.occa.infostore;

import java.util.ArrayList;

public class InfoObjects extends ArrayList<IInfoObject> implements IInfoObjects {
}
