package picture

import com.calvifen.marmiton.shared.core.rest.dto.NoResultDTO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import request.AuthHeaderProvider

/**
 * Pictures the user uploaded: deleting one of them (DELETE pictures/{id}).
 */
class PictureManager(private val restClient: AuthHeaderProvider) {
    fun deletePicture(pictureId: String): Flow<Boolean> = flow {
        emit(restClient.delete<NoResultDTO>("pictures/$pictureId").checkSuccess())
    }
}
