/*
 * Shared implementation behind every BaseDmn. Every lookup, batch find, save and delete goes to
 * the injected repository R. entityClass is read once from the subclass's type arguments and
 * drives the casts, the property copying and the names in error messages. Every public method runs
 * inside a transaction.
 */
package com.melnelor.dasc;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.transaction.annotation.Transactional;

/**
 * BaseDmn 的实现：T 为对外的类型，E 为存储它的实体，R 为实体的仓库。
 */
@Transactional
public abstract class BaseDmnImpl<T, E extends T, R extends BaseRepo<E>> implements BaseDmn<T> {
	/**
	 * Injected by type, from the subclass's binding of R.
	 */
	@Autowired
	protected R repo;
	/**
	 * Index 1 is E, so a subclass must bind all three type arguments to concrete types or
	 * resolution fails when the object is built.
	 */
	@SuppressWarnings("unchecked")
	private final Class<E> entityClass = (Class<E>) GenericTypeResolver.resolveTypeArguments(getClass(),
			BaseDmnImpl.class)[1];

	@Override
	public T loadByGuid(String guid) {
		T bean = getByGuid(guid);
		if (bean == null) {
			throw new BusinessException("没有找到标识为[{0}]的{1}", guid, getEntityName());
		}
		return bean;
	}

	@Override
	public T getByGuid(String guid) {
		return repo.findByGuid(guid);
	}

	@Override
	public T loadById(Integer id) {
		return repo.findById(id)
				.orElseThrow(() -> new BusinessException("没有找到ID为[{0}]的{1}", id, getEntityName()));
	}

	@Override
	public T getById(Integer id) {
		return repo.findById(id).orElse(null);
	}

	/** 不是实体的对象（如DTO）按同名属性复制为实体后保存。 */
	@Override
	public T save(T bean) {
		// The value returned is what repo.save gives back, which need not be the argument passed
		// in.
		return repo.save(entityClass.isInstance(bean) ? entityClass.cast(bean)
				: BeanHelper.copyProperties(bean, entityClass));
	}

	@Override
	public List<T> findByGuids(Collection<String> guids) {
		// Copying into a new ArrayList turns the entity list into a List<T>.
		return new ArrayList<T>(repo.findByGuidIn(guids));
	}

	@Override
	public List<T> findByIds(Collection<Integer> ids) {
		return new ArrayList<T>(repo.findAllById(ids));
	}

	@Override
	public void delete(Collection<? extends T> beans) {
		for (T bean : beans) {
			// Each bean must already be an E; any other object fails the cast with
			// ClassCastException.
			repo.delete(entityClass.cast(bean));
		}
	}

	@Override
	public void deleteByGuid(String guid) {
		// Throws BusinessException through loadByGuid when no row has that guid.
		repo.delete(entityClass.cast(loadByGuid(guid)));
	}

	@Override
	public String getEntityName() {
		return entityClass.getSimpleName();
	}
}
