package org.springframework.session.web.http;

/**
 * The cookie serializer that RedisSession names; Spring Session's DefaultCookieSerializer does the
 * cookie work.
 */
public class RedisCookieSerializer extends DefaultCookieSerializer {

}
