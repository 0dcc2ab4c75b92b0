/*
 * Holds two public strings, tx_name and tx_phone, assigned together by init without any checks.
 */
package com.ixmevel.util;

public class ContactData {
    public String tx_name;
    public String tx_phone;
    public void init(String _tx_name,String _tx_phone){
    	tx_name=_tx_name;
    	tx_phone=_tx_phone;
    }
	
}
