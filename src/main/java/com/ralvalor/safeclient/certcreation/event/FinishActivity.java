/*
 * An empty bus event that ApplyCertUtil posts after an identity result, carrying no data.
 */
package com.ralvalor.safeclient.certcreation.event;

public class FinishActivity {
}
