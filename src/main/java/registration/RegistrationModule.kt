package registration

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import repository.ProfileRepository
import repository.ProfileRepositoryImpl

@Module
@InstallIn(SingletonComponent::class)
abstract class RegistrationModule {

    @Binds
    abstract fun registrationRepository(repository: RegistrationRepositoryImpl): RegistrationRepository

    @Binds
    abstract fun profileRepository(repository: ProfileRepositoryImpl): ProfileRepository
}
