// Stand-in for the PubServer host's API: one row of a Comet table result.
package com.velvilia.pubserver.comet3.entity;

import java.util.ArrayList;

public class Row extends ArrayList<String>
{
	private static final long serialVersionUID = 1L;
}
