// Stand-in for the security API's tree node (com.melnelor.dcc), which this product does not hold.
package com.melnelor.dcc.security.api;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class TreeNodeDTO {
	private Integer id;
	private String guid;
	private String name;
	private String extStr;
	private Integer extInt;
	private Integer parentId;
	private String parentGuid;
	private String treeNodeType;
	private Integer objectType;
	private Map<String, Object> extMap = new HashMap<String, Object>();
}
