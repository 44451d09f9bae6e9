package it.taldalor.edicola.services

/**
 * Generic calls on the backend URL. No job of the app uses one yet, so it declares none.
 */
interface BaseServiceInterface
