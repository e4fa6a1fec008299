package com.seldetra.constants;

/**
 * Interface class used for keeping friendly api parameters in one place
 */
public interface RequestParameters {
}
