/*
 * Domain contract for extended fields attached to a subject identity. It covers batch save, reads
 * by subject, field name or boolean value, and bulk deletion of one field across many subjects.
 * The read by subject alone returns DTOs; the other reads return entities.
 */
package com.melnelor.dasc.extended.api;

import com.melnelor.dasc.BaseDmn;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoEntity;

import java.util.Collection;
import java.util.List;

public interface ExtendedInfoDmn extends BaseDmn<ExtendedInfoEntity> {
	List<ExtendedInfoEntity> save(List<ExtendedInfoEntity> entities);

	List<ExtendedInfoDTO> getBySubjectIdentity(String subjectIdentity);

	List<ExtendedInfoEntity> getByFieldNameAndBooleanValue(String fieldName, Boolean booleanValue);

	List<ExtendedInfoEntity> getByFieldNameAndBooleanValueAndSubjectIdentity(String fieldName, Boolean booleanValue,
			String subjectIdentity);

	List<ExtendedInfoEntity> getUserSecretKeysBySubjectIdentityAndFieldName(String subjectIdentity, String fieldName);

	void deleteBySubjectIdentityInAndFieldName(Collection<String> subjectIdentities, String fieldName);
}
