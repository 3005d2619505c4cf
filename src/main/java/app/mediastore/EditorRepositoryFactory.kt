/*
 * Provides the factory the SingletonHolder uses to build an EditorRepository from an Application.
 */
package app.mediastore

import android.app.Application

object EditorRepositoryFactory : Function1<Application, EditorRepository> {
    override fun invoke(app: Application): EditorRepository {
        return EditorRepository(app)
    }

}
