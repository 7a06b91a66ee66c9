/*
 * Implements the extended field contract as thin calls to ExtendedInfoRepo; only
 * getBySubjectIdentity converts entities to DTOs.
 */
package com.melnelor.dasc.extended.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.dasc.BaseDmnImpl;
import com.melnelor.dasc.extended.api.ExtendedInfoDmn;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoEntity;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoRepo;

import java.util.Collection;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ExtendedInfoDmnImpl extends BaseDmnImpl<ExtendedInfoEntity, ExtendedInfoEntity, ExtendedInfoRepo>
		implements ExtendedInfoDmn {

	@Override
	public List<ExtendedInfoEntity> save(List<ExtendedInfoEntity> entities) {
		// saveAll stores the whole list in one call and returns the saved entities, which callers
		// should use instead of the inputs.
		return repo.saveAll(entities);
	}

	@Override
	public List<ExtendedInfoDTO> getBySubjectIdentity(String subjectIdentity) {
		// The DTOs drop booleanValue and subjectIdentity, so flag queries must use the methods
		// that return entities.
		return BeanHelper.copyProperties(repo.findBySubjectIdentity(subjectIdentity), ExtendedInfoDTO.class);
	}

	@Override
	public List<ExtendedInfoEntity> getByFieldNameAndBooleanValue(String fieldName, Boolean booleanValue) {
		return repo.findByFieldNameAndBooleanValue(fieldName, booleanValue);
	}

	@Override
	public List<ExtendedInfoEntity> getByFieldNameAndBooleanValueAndSubjectIdentity(String fieldName,
			Boolean booleanValue, String subjectIdentity) {
		return repo.findByFieldNameAndBooleanValueAndSubjectIdentity(fieldName, booleanValue, subjectIdentity);
	}

	@Override
	public List<ExtendedInfoEntity> getUserSecretKeysBySubjectIdentityAndFieldName(String subjectIdentity,
			String fieldName) {
		// Returns every row of that subject and field name as a list, so several rows for one pair
		// come back together.
		return repo.findBySubjectIdentityAndFieldName(subjectIdentity, fieldName);
	}

	@Override
	public void deleteBySubjectIdentityInAndFieldName(Collection<String> subjectIdentities, String fieldName) {
		// Removes the named field from every listed subject in one call; the subjects' other
		// fields stay.
		repo.deleteBySubjectIdentityInAndFieldName(subjectIdentities, fieldName);
	}
}
