/*
 * Process-wide holder of the user's own profile, which is created empty on first access. It also
 * has a slot for a profile being viewed, which stays null until setOtherPerson is called.
 */
package com.mellarel.mine;

import com.mellarel.net.parser.PersionInfoParser;

public class PersonManager{
	
	/**
	 * 自己的信息
	 */
	private PersionInfoParser.PersonInfo personInfo;
	
	/**
	 * 查看别人的信息
	 */
	private PersionInfoParser.PersonInfo otherPerson;

	private static PersonManager manager = null;

	private PersonManager() {
		personInfo = new PersionInfoParser.PersonInfo();
	}

	/**
	 * Creation happens under a class lock, so concurrent first calls share one instance.
	 */
	public static PersonManager getInstances() {
		synchronized (PersonManager.class) {
			if (manager == null) {
				manager = new PersonManager();
			}
		}
		return manager;
	}

	public PersionInfoParser.PersonInfo getPersonInfo() {
		return personInfo;
	}

	public PersionInfoParser.PersonInfo getOtherPerson() {
		return otherPerson;
	}

	public void setOtherPerson(PersionInfoParser.PersonInfo otherPerson) {
		this.otherPerson = otherPerson;
	}
}
