/*
 * Persistence operations for authorized users. Users are created from a creation record and
 * updated by id. They are looked up or deleted by client registration id plus principal name.
 */
package app.gustave.connector.oauth2.authorizedclient.repository;

import app.gustave.connector.oauth2.authorizedclient.domain.OAuth2AuthorizedUser;
import app.gustave.connector.oauth2.authorizedclient.domain.OAuth2AuthorizedUserCreation;
import app.gustave.connector.oauth2.authorizedclient.domain.OAuth2AuthorizedUserUpdate;

import java.util.Optional;

public interface OAuth2AuthorizedUsersRepository {

    void create(OAuth2AuthorizedUserCreation authorizedUserCreation);

    void update(OAuth2AuthorizedUserUpdate authorizedUserUpdate);

    /**
     * Uses the same key pair as delete, whereas update goes by user id.
     */
    Optional<OAuth2AuthorizedUser> findByPrincipal(String clientRegistrationId, String principalName);

    Optional<String> findLatestPrincipal();

    void delete(String clientRegistrationId, String principalName);

}
