/*
 * Derived queries over extended fields, keyed by subject identity, field name and boolean value,
 * plus a bulk delete of one field across several subjects.
 */
package com.melnelor.dasc.extended.impl.jpa;

import com.melnelor.dasc.BaseRepo;

import java.util.Collection;
import java.util.List;

public interface ExtendedInfoRepo extends BaseRepo<ExtendedInfoEntity> {
	List<ExtendedInfoEntity> findBySubjectIdentity(String subjectIdentity);

	List<ExtendedInfoEntity> findBySubjectIdentityAndFieldName(String subjectIdentity, String fieldName);

	List<ExtendedInfoEntity> findByFieldNameAndBooleanValue(String fieldName, Boolean booleanValue);

	List<ExtendedInfoEntity> findByFieldNameAndBooleanValueAndSubjectIdentity(String fieldName, Boolean booleanValue,
			String subjectIdentity);

	void deleteBySubjectIdentityInAndFieldName(Collection<String> subjectIdentities, String fieldName);
}
