package com.melnelor.dasc.account.api;

/**
 * 机构可设的岗位角色。
 */
public interface OrgRole {
}
