insert into config_definition_entity (guid, full_mark, default_value, remark) values
('cfg-pwd-not-repeat', 'dasc.password.notRepeatTime', '3', null),
('cfg-pwd-complexity-check', 'dasc.password.complexityCheck', 'false', null),
('cfg-pwd-complexity-rule', 'dasc.password.complexityRule', '^(?=.*[0-9])(?=.*[A-Za-z]).{8,}$', '至少8位，含字母和数字'),
('cfg-pwd-expired-period', 'dasc.password.expiredPeriod', '90', null),
('cfg-mobilephone-unique', 'dasc.user.mobilephoneMustUnique', 'false', null),
('cfg-dimission-delete-relation', 'dasc.user.dimissionDeleteRelation', 'false', null);

insert into dictionary_entity (guid, type, mark, name, is_default, sort_no) values
('dic-level-1', '1', '1', '一般', true, 1),
('dic-level-2', '1', '2', '中层', false, 2),
('dic-level-3', '1', '3', '领导', false, 3),
('dic-user-login-name', '4', 'loginName', '登录名', false, 1),
('dic-user-user-name', '4', 'userName', '姓名', false, 2),
('dic-user-mobilephone', '4', 'mobilephone', '手机号', false, 3),
('dic-user-email', '4', 'email', '邮箱', false, 4),
('dic-user-job-number', '4', 'jobNumber', '工号', false, 5),
('dic-user-telephone', '4', 'telephone', '电话', false, 6),
('dic-user-sort-no', '4', 'sortNo', '排序号', false, 7);
