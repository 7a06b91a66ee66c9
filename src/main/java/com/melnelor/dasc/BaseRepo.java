/*
 * Spring Data base repository for entities with Integer ids that adds guid lookups;
 * @NoRepositoryBean stops Spring from creating a bean for this generic interface.
 */
package com.melnelor.dasc;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseRepo<E> extends JpaRepository<E, Integer> {
	E findByGuid(String guid);

	List<E> findByGuidIn(Collection<String> guids);
}
