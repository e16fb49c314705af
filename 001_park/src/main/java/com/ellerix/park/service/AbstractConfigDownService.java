/*
 * Empty abstract base that adds nothing to AbstractService's parameter check.
 */
package com.ellerix.park.service;

public abstract class AbstractConfigDownService extends AbstractService {
}
