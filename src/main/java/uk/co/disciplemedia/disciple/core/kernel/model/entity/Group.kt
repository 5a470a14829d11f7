/*
 * An empty class named Group with no properties or members.
 */
package uk.co.disciplemedia.disciple.core.kernel.model.entity

class Group
